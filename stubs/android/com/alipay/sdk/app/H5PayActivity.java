package com.alipay.sdk.app;

import android.app.Activity;

/** Stand-in for the Alipay SDK's web cashier screen (see PayTask): an empty screen. */
public class H5PayActivity extends Activity {
}
