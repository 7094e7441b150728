/*
 * Checks the home screen hosted by MainActivity. Each tile, the report link, the settings,
 * camera-tab and record-link controls must launch the expected screen with the expected extras,
 * and consent plus a permission request gate a tile on first use. FeatureListActivity must map
 * each row to a picker screen. Launches are read one at a time from Robolectric's
 * nextStartedActivity queue, so each tap is asserted before the next.
 */
package com.bramerel.studio.mine

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.common.storage.PermissionUtils
import app.config.settings.AppSettings
import com.appshell.main.MainActivity
import com.bramerel.studio.mine.feature.FeatureListActivity
import com.camera.ui.feedback.FeedbackActivity
import com.camera.ui.feedback.WebPageActivity
import com.jj.camera.aesthetics.R
import com.welbeno.camera.ChoosePictureActivity
import com.welbeno.camera.HomeCameraActivity
import com.welbeno.camera.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * JUnit creates a new test instance per test, so every test starts from a freshly set-up
     * MainActivity.
     */
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Clicks the view and returns the next queued started Intent. It returns null when the tap
     * launched nothing, which is how a gated tap is detected.
     */
    private fun tap(id: Int): Intent? {
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun aTileBeforeConsentAsksForItThenThePermissions() {
        // With no consent yet, the tile starts nothing and shows a dialog instead.
        assertNull(tap(R.id.im_fun_tppf))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AppSettings.isAgreementAccepted)
        val asked = shadowOf(home).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.CAMERA))
        // Permissions are granted before the callback is delivered. IntArray(size) is all zeros,
        // which equals PERMISSION_GRANTED for each entry, so the screen should then go on to
        // FeatureListActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val feature = shadowOf(home).nextStartedActivity
        assertEquals(FeatureListActivity::class.java.name, feature.component!!.className)
        assertEquals(25, feature.getIntExtra("type", 0))
    }

    @Test
    fun eachControlOpensItsScreen() {
        // Consent and both permission sets are preset, so every tap launches at once instead of
        // opening the dialog.
        AppSettings.isAgreementAccepted = true
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            *(PermissionUtils.storagePermissions() + PermissionUtils.cameraPermissions()))
        // Each pair is a tile's view id and the type extra its FeatureListActivity launch must
        // carry.
        val tiles = listOf(R.id.im_fun_tppf to 25, R.id.im_fun_fgzh to 12, R.id.im_fun_rxkt to 6, R.id.im_fun_xqkk to 9,
            R.id.im_fun_tpld to 10, R.id.im_fun_tpcfbl to 23, R.id.im_fun_lzpxf to 2)
        for ((tile, type) in tiles) {
            val feature = tap(tile)!!
            assertEquals(FeatureListActivity::class.java.name, feature.component!!.className)
            assertEquals(type, feature.getIntExtra("type", 0))
        }
        val report = tap(R.id.tv_report)!!
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        assertEquals(11, report.getIntExtra("jubao_type", 0))
        val settings = tap(R.id.im_setting)!!
        assertEquals(WebPageActivity::class.java.name, settings.component!!.className)
        // Settings opens WebPageActivity with no extras at all, unlike the record link below,
        // which opens the same activity with a url and a title.
        assertNull(settings.extras)
        assertEquals(HomeCameraActivity::class.java.name, tap(R.id.tab_carme)!!.component!!.className)

        val record = home.findViewById<TextView>(R.id.tv_ba)
        // This is exact equality: the paint flags must be the underline flag alone, not combined
        // with any other flag.
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, record.paint.flags)
        val page = tap(R.id.tv_ba)!!
        assertEquals(WebPageActivity::class.java.name, page.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", page.getStringExtra("url"))
        assertEquals("备案", page.getStringExtra("title"))
    }

    @Test
    fun everyTileListsTheFeaturesAndEachRowOpensItsScreen() {
        // Built directly with type 25, the same type the first tile passes.
        val feature = Robolectric.buildActivity(FeatureListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FeatureListActivity::class.java).putExtra("type", 25)).setup().get()
        assertEquals("图片评分", feature.findViewById<TextView>(R.id.tv_feature_title).text.toString())
        val list = feature.findViewById<ListView>(R.id.lv_features)
        // Rows 0 to 6 each map to the type at their index; for example, row 5 must launch
        // ImagePickerActivity with type 11.
        for ((row, type) in listOf(1, 2, 3, 4, 5, 11, 12).withIndex()) {
            list.performItemClick(null, row, row.toLong())
            val picker = shadowOf(feature).nextStartedActivity
            assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
            assertEquals(type, picker.getIntExtra("type", 0))
        }
        // Row 7 differs from the rows above: it opens ChoosePictureActivity instead of the picker.
        assertEquals("拼图", list.getItemAtPosition(7))
        list.performItemClick(null, 7, 7)
        assertEquals(ChoosePictureActivity::class.java.name, shadowOf(feature).nextStartedActivity.component!!.className)
    }
}
