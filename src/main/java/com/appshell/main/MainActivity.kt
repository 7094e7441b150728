package com.appshell.main

import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity2

/**
 * The home screen: it holds the home page.
 */
class MainActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_main
}
