package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.jj.camera.aesthetics.R

// The views of layout activity_splash that the code uses, looked up by id.
val Activity.sp_progress: LottieAnimationView get() = findViewById(R.id.sp_progress)
