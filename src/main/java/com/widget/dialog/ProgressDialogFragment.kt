package com.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jj.camera.aesthetics.R
import kotlinx.android.synthetic.main.dialog_progress.*

class ProgressDialogFragment : DialogFragment() {

    private var shown: Boolean = false
    private var messageRes: Int? = null

    companion object {
        fun newInstance(): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the placeholder string when no message id has been set.
        tvMessage.text = getString(messageRes ?: R.string.string_placeholder)
    }

    fun show(manager: FragmentManager, @StringRes messageId: Int, isCancelable:Boolean) {
        messageRes = messageId
        setCancelable(isCancelable)
        synchronized(lock) {
            // Removal of this fragment is queued only while it is not shown, so a second show()
            // leaves the displayed dialog in place.
            if (!shown) manager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
            // shown stops a second add while this fragment is already displayed; dismiss() and
            // onDestroyView reset it.
            if (!shown) {
                try {
                    if (isAdded) dismiss()
                    // The add is queued only when not attached, and shown is set only after
                    // queuing.
                    if (!isAdded) {
                        manager.beginTransaction()
                            .add(this, "progressDialogFragment")
                            .commitAllowingStateLoss()
                        shown = true
                    }
                } catch (e: Exception) {
                    // Left false so a later show() call can try again.
                    shown = false
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A dialog the user cancelled is gone without dismiss(), so show() may add it again.
        shown = false
    }

    private val lock = Any()

    override fun dismiss() {
        synchronized(lock) {
            // If dismissing throws, shown stays true and show() will not add the fragment again.
            shown = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }
}
