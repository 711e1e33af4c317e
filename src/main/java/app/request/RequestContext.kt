package app.request

/** The cashier request state under the name threading.RequestTask uses. */
typealias RequestContext = session.RequestContext
