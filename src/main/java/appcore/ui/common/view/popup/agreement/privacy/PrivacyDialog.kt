package appcore.ui.common.view.popup.agreement.privacy

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.feature.common.BrowserLauncher
import app.feature.common.SpUtils
import com.jj.camera.aesthetics.R

/**
 * The consent dialog: its text links the stored privacy and user agreements, each opening in the
 * in-app web page; agree and disagree close it and tell the listener.
 */
object PrivacyDialog {

    fun show(activity: Activity, listener: PrivacyListener): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCancelable(false)
        val content = dialog.findViewById<TextView>(R.id.tv_privacy_content)
        val text = SpannableStringBuilder(activity.getString(R.string.privacy_dialog_content))
        link(activity, text, activity.getString(R.string.privacy_agreement), "privacy_agreement")
        link(activity, text, activity.getString(R.string.user_agreement), "user_agreement")
        content.text = text
        content.movementMethod = LinkMovementMethod.getInstance()
        dialog.findViewById<View>(R.id.tv_agree).setOnClickListener {
            dialog.dismiss()
            listener.onAgree()
        }
        dialog.findViewById<View>(R.id.tv_disagree).setOnClickListener {
            dialog.dismiss()
            listener.onDisagree()
        }
        dialog.show()
        return dialog
    }

    /** Makes the first [title] in [text] open the agreement stored under [key]. */
    private fun link(activity: Activity, text: SpannableStringBuilder, title: String, key: String) {
        val start = text.indexOf(title)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowserLauncher.open(activity, SpUtils.getString(key), title, 1)
            }
        }, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
