package core.core.net

/**
 * Thrown by ApiResult.apiData when the server answers with a code other than 200.
 */
class ApiException(val code: Int, override val message: String) : RuntimeException(message)
