/*
 * Holds the current token in one field and offers a null-or-empty string test.
 */
package app.battery

import app.report.EncodedToken

object ConfigProvider {
    /** The cashier's current ap_q token; null until one is issued. */
    @JvmField
    var token: EncodedToken? = null

    @JvmStatic
    fun getToken(): EncodedToken? = token

    /**
     * True for null and for "".
     */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
