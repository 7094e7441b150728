package kotlinx.android.synthetic.main.dialog_progress

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jj.camera.aesthetics.R

// The views of layout dialog_progress that the code uses, looked up by id.
val Fragment.tvMessage: TextView get() = requireView().findViewById(R.id.tvMessage)
