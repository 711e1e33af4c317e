/*
 * Picks one of two VipActivity requests by mode and sends it.
 */
package app.ui.listeners

import app.net.HttpClient
import com.dradarix.nuobei.view.activity.VipActivity
import threading.RequestTask

/**
 * Request run on a pool thread for VipActivity: mode 0 creates an order (answer to
 * PayCallback(activity, 1)), mode 1 loads the price list (answer to PriceListCallback).
 */
class VipRequestCallback(val params: Map<*, *>, val activity: VipActivity, val mode: Int) : Runnable {
    override fun run() {
        // Any mode other than 0 loads the price list.
        if (mode == 0) {
            // HttpClient.post returns at once; the callback later runs on the main thread.
            HttpClient.post("${RequestTask.BASE}/createAlipayOrder", params, PayCallback(activity, 1))
        } else {
            HttpClient.post("${RequestTask.BASE}/vipList", params, PriceListCallback(activity))
        }
    }
}
