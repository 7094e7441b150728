/*
 * Drives one ProgressDialogFragment instance through a full cycle. The first show adds it under
 * the tag "progressDialogFragment" with its message, and a repeat show while it is up adds no
 * second fragment. A dismiss removes it, and a later show adds it again with the new resource's
 * text. After the user cancels it, the next show brings it back.
 */
package com.widget.dialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jj.camera.aesthetics.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ProgressDialogFragmentTest {

    @Test
    fun showsOnceWithItsMessageAndAgainAfterDismiss() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val dialog = ProgressDialogFragment.newInstance()

        dialog.show(manager, R.string.app_name, true)
        // show commits a fragment transaction, and idling the main looper runs it, so the fragment
        // and its dialog exist before the asserts read them.
        ShadowLooper.idleMainLooper()
        assertEquals(1, manager.fragments.count { it is ProgressDialogFragment })
        val message = dialog.dialog!!.findViewById<TextView>(R.id.tvMessage)
        assertEquals(activity.getString(R.string.app_name), message!!.text.toString())

        // A second show while shown adds nothing and keeps the dialog up.
        dialog.show(manager, R.string.app_name, true)
        ShadowLooper.idleMainLooper()
        assertEquals(1, manager.fragments.count { it is ProgressDialogFragment })
        assertTrue(dialog.dialog!!.isShowing)

        dialog.dismiss()
        ShadowLooper.idleMainLooper()
        // After the dismiss has run, the tag finds nothing, so the next show must add the fragment
        // afresh.
        assertNull(manager.findFragmentByTag("progressDialogFragment"))

        dialog.show(manager, R.string.string_placeholder, false)
        ShadowLooper.idleMainLooper()
        assertEquals(dialog, manager.findFragmentByTag("progressDialogFragment"))
        assertEquals(activity.getString(R.string.string_placeholder),
            dialog.dialog!!.findViewById<TextView>(R.id.tvMessage)!!.text.toString())

        // Cancelled by the user, it is shown again by the next call.
        dialog.dialog!!.cancel()
        ShadowLooper.idleMainLooper()
        dialog.show(manager, R.string.app_name, true)
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.dialog!!.isShowing)
    }
}
