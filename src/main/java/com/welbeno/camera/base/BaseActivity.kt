/*
 * Base screen that runs the subclass's setup hooks after its layout is set, and forwards each
 * permission answer to PermissionUtils.
 */
package com.welbeno.camera.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.common.storage.PermissionUtils

/**
 * A screen with one layout: onCreate sets it, then calls initView and initData.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // initView runs after setContentView, so findViewById finds the layout's views.
        initView(savedInstanceState)
        initData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every answer, whatever its request code, goes on to PermissionUtils with its grant
        // results.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)
    }
}
