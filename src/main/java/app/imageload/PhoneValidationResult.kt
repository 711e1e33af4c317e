package app.imageload

/**
 * 验证结果
 */
data class PhoneValidationResult(
    val isValid: Boolean = false,   // 是否为有效号码
    val errorMessage: String? = null, // 错误信息
    val originalNumber: String, // 原始号码
    val formattedNumber: String, // 格式化的号码
    val carrierInfo: String? = null // 运营商信息
)
