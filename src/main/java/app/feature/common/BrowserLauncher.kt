package app.feature.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.camera.ui.feedback.WebPageActivity

/**
 * Opens an address in the in-app web page, with [title] over it.
 */
object BrowserLauncher {
    fun open(context: Context, url: String, title: String, type: Int) {
        val intent = Intent(context, WebPageActivity::class.java)
            .putExtra(WebPageActivity.EXTRA_URL, url)
            .putExtra(WebPageActivity.EXTRA_TITLE, title)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
