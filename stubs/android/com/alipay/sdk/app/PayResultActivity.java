package com.alipay.sdk.app;

import android.app.Activity;

/** Stand-in for the Alipay SDK's payment result screen (see PayTask): an empty screen. */
public class PayResultActivity extends Activity {
}
