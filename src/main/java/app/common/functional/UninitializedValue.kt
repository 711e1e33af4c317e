package app.common.functional

/** Marks a SafeLazy whose value has not been computed yet. */
internal object UNINITIALIZED_VALUE
