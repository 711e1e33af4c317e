package http

import okhttp3.EventListener

/** OkHttp call event listener handed out by CallbackAdapter's EventListener.Factory. */
open class NetworkCallAdapter : EventListener()
