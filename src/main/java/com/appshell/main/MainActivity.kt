/*
 * Shows activity_main with a MineFragment in fl_main_container.
 */
package com.appshell.main

import android.os.Bundle
import com.bramerel.studio.mine.MineFragment
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity2

/**
 * The home screen: it holds the home page.
 */
class MainActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_main_container, MineFragment()).commit()
        }
    }
}
