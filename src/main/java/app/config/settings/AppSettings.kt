/*
 * Persists whether the user agreement was accepted in the "app_config" key-value store.
 */
package app.config.settings

import app.core.storage.KvStorage

object AppSettings {
	private const val KEY_USER_AGREEMENT = "agreement_status"

    /**
     * Reads false until first set.
     */
    var isAgreementAccepted: Boolean
        get() = KvStorage.open("app_config").getBoolean(KEY_USER_AGREEMENT, false)
        set(value) = KvStorage.open("app_config").putBoolean(KEY_USER_AGREEMENT, value)
}
