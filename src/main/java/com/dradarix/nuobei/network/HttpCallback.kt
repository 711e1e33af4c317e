/*
 * The two ways an HttpClient request can end.
 */
package com.dradarix.nuobei.network

/**
 * Result of an HttpClient request, delivered on the main thread.
 */
interface HttpCallback {
    fun onSuccess(result: String?)

    fun onFailure(error: String)
}
