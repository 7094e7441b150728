package web.page.link

import android.content.Context
import app.feature.common.BrowserLauncher

/** Opens an address in the in-app web page; [tag] names the caller. */
object LinkOpener {
    fun open(context: Context, url: String, tag: String) = BrowserLauncher.open(context, url, "", 0)
}
