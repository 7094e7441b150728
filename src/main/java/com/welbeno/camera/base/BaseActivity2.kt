package com.welbeno.camera.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.annotation.RawRes
import androidx.appcompat.app.AppCompatActivity
import app.common.storage.PermissionUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * A screen with one layout. onCreate sets it, then calls, in order: initView(Bundle?), initView(),
 * initAdapter(), onBindViews(), onBindData(Bundle?), initData(Bundle?) and initData(); a screen
 * overrides those it needs.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    private var loading: Dialog? = null

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initAdapter() {}

    open fun onBindViews() {}

    open fun onBindData(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initView()
        initAdapter()
        onBindViews()
        onBindData(savedInstanceState)
        initData(savedInstanceState)
        initData()
    }

    /** Shows a modal loading dialog that loops the Lottie animation [animation] (a raw resource). */
    fun showLoading(@RawRes animation: Int) = runOnUiThread {
        val view = LottieAnimationView(this)
        view.setAnimation(animation)
        view.repeatCount = LottieDrawable.INFINITE
        view.playAnimation()
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loading?.dismiss()
        loading = dialog
        dialog.show()
    }

    /** Closes the loading dialog; callable from any thread. */
    fun hideLoading() = runOnUiThread {
        loading?.dismiss()
        loading = null
    }

    override fun onDestroy() {
        loading?.dismiss()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)
    }
}
