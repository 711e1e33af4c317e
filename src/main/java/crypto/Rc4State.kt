package crypto

/** RC4 cipher state: the S-box and the two indexes. */
class Rc4State(mode: Int) {
    @JvmField
    var sBox: Any? = null
    @JvmField
    var x = 0
    @JvmField
    var y = 0
}
