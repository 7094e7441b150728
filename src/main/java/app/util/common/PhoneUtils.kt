package app.util.common

object PhoneUtils {
    private val MOBILE = Regex("1[3-9]\\d{9}")

    /** Whether [number] is an 11-digit mainland mobile number. */
    fun isPhoneNumber(number: String?): Boolean = number != null && MOBILE.matches(number)
}
