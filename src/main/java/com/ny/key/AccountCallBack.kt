package com.ny.key

/**
 * Receives the account keys that KeyInfro.getAcccount fetches, one call per account, on
 * KeyInfro's thread; error() ends a failed request.
 */
open class AccountCallBack {
    open fun zijieInfro(key: String?, secret: String?) {}

    open fun baiduInfro(key: String?, secret: String?) {}

    open fun callshowInfro(appkey: String?) {}

    open fun jishuInfro(appkey: String?) {}

    open fun error() {}
}
