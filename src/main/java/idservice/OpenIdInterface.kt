package idservice

/** Samsung's device id service. */
interface OpenIdInterface {
    fun getId(): String?
}
