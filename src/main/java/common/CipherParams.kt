package common

/** Small map builders for request headers and init extras. */
object CipherParams {
    @JvmStatic
    fun mapOf(key: String, value: String): HashMap<String, String> = hashMapOf(key to value)
}
