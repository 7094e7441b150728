/*
 * Checks that getTheme gives the dark style when MMKV holds no "theme" value, and gives the stored
 * style once one is written.
 */
package app.common.storage

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeConfigTest {

    @Test
    fun theStoredThemeOrDarkWhenNoneIsStored() {
        assertEquals(app.R.style.AppThemes_Dark, getTheme())
        MMKV.defaultMMKV().encode("theme", com.jj.camera.aesthetics.R.style.AppTheme)
        assertEquals(com.jj.camera.aesthetics.R.style.AppTheme, getTheme())
    }
}
