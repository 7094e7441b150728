package app.ui.web.launcher

import android.content.Context
import app.feature.common.BrowserLauncher

/** Opens an address in the in-app web page; [tag] names the caller. */
object WebLauncher {
    fun launch(context: Context, url: String, tag: String) = BrowserLauncher.open(context, url, "", 0)
}
