/*
 * onCreate sets the layout before the hooks run, so the hooks can find views. It creates the view
 * model before any hook uses it. Permission results are forwarded to PermissionUtils, which runs
 * the callback that was stored for that request code.
 */
package com.camera.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import app.common.storage.PermissionUtils

/**
 * A screen with a view model. onCreate sets the layout, creates the view model, then calls
 * initStatusBar, initView, observeViewModel and initData.
 */
abstract class BaseActivity3<VM : ViewModel> : AppCompatActivity() {

    /**
     * Reading this before onCreate has assigned it throws an UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    abstract fun getLayoutId(): Int

    abstract fun createViewModel(): VM

    open fun initStatusBar() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun observeViewModel() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        viewModel = createViewModel()
        initStatusBar()
        initView(savedInstanceState)
        observeViewModel()
        initData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This forwarding runs the callback pending for requestCode, but only when every
        // permission was granted.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)
    }
}
