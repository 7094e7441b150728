package kotlinx.android.synthetic.main.activity_home_camera

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.jj.camera.aesthetics.R

// The views of layout activity_home_camera that the code uses, looked up by id.
val Activity.home_camera_previewView: PreviewView get() = findViewById(R.id.home_camera_previewView)
val Activity.home_camera_image_show: ImageView get() = findViewById(R.id.home_camera_image_show)
val Activity.ll_weizhi_nom: View get() = findViewById(R.id.ll_weizhi_nom)
val Activity.pb_weizhi_progress: View get() = findViewById(R.id.pb_weizhi_progress)
