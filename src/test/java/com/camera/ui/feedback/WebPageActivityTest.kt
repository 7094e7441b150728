/*
 * Checks the two modes of WebPageActivity. Given url and title extras, it loads that address into
 * its WebView and shows the title. Without a url, it lists the agreement addresses stored through
 * SpUtils and loads the row that is tapped. The WebView shadow's lastLoadedUrl records what was
 * loaded.
 */
package com.camera.ui.feedback

import android.content.Intent
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import app.feature.common.SpUtils
import com.jj.camera.aesthetics.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageActivityTest {

    @Test
    fun loadsTheGivenAddress() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebPageActivity::class.java)
            .putExtra("url", "https://page.example/a.html").putExtra("title", "备案")
        val page = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        assertEquals("https://page.example/a.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("备案", page.findViewById<TextView>(R.id.tv_title).text.toString())
        page.findViewById<TextView>(R.id.tv_back).performClick()
        assertEquals(true, page.isFinishing)
    }

    @Test
    fun withoutAnAddressItListsTheStoredAgreementsAndLoadsTheOneTapped() {
        // Both addresses are stored before the activity is built, so its list has two rows to
        // show.
        SpUtils.put("privacy_agreement", "https://agree.example/privacy.html")
        SpUtils.put("user_agreement", "https://agree.example/user.html")
        val page = Robolectric.buildActivity(WebPageActivity::class.java).setup().get()
        val list = page.findViewById<ListView>(R.id.lv_agreements)
        assertEquals(2, list.adapter.count)
        // Row 1 must be the user agreement, so the list puts privacy first and user second.
        shadowOf(list).performItemClick(1)
        assertEquals("https://agree.example/user.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // Here the title comes from the string resource rather than from an extra.
        assertEquals(page.getString(R.string.user_agreement), page.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
