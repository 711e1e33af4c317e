package crypto

import java.security.SecureRandom

object RandomHolder {
    @JvmField
    val secureRandom = SecureRandom()
}
