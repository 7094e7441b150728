/*
 * Checks that the agreement flag is false on a fresh store and reads true once set. The check
 * covers both AppSettings and the "agreement_status" key of the "app_config" store.
 */
package app.config.settings

import app.core.storage.KvStorage
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun agreementIsFalseOnANewInstallAndKeptOnceSet() {
        assertFalse(AppSettings.isAgreementAccepted)
        AppSettings.isAgreementAccepted = true
        assertTrue(AppSettings.isAgreementAccepted)
        assertTrue(KvStorage.open("app_config").getBoolean("agreement_status", false))
    }
}
