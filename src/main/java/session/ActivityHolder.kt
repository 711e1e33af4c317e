package session

/** Pairs a cashier activity with its request. */
class ActivityHolder(@JvmField val requestContext: RequestContext)
