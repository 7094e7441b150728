package com.bramerel.studio.mine.feature

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jj.camera.aesthetics.R
import com.welbeno.camera.ImagePickerActivity
import com.welbeno.camera.base.BaseActivity

/**
 * One feature of the home page, by its "type": its name, and a control that picks the picture for
 * it (ImagePickerActivity with the same type).
 */
class FeatureListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feature_list

    override fun initView(savedInstanceState: Bundle?) {
        val type = intent.getIntExtra("type", 1)
        val names = resources.getStringArray(R.array.feature_names)
        val types = resources.getIntArray(R.array.feature_types)
        findViewById<TextView>(R.id.tv_feature_title).text = names.getOrNull(types.indexOf(type)) ?: ""
        findViewById<View>(R.id.tv_feature_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_feature_pick).setOnClickListener {
            startActivity(Intent(this, ImagePickerActivity::class.java).putExtra("type", type))
        }
    }
}
