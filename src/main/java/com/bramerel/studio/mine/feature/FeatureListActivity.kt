/*
 * Titles the screen from the "type" extra and lists the features from string arrays. A tapped row
 * starts the next screen, chosen by the row's type.
 */
package com.bramerel.studio.mine.feature

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.jj.camera.aesthetics.R
import com.welbeno.camera.ChoosePictureActivity
import com.welbeno.camera.ImagePickerActivity
import com.welbeno.camera.base.BaseActivity

/**
 * The app's picture features, under the name of the home page's tile that opened it ("type"). A row
 * opens ImagePickerActivity with the row's type; the puzzle row (type 0) opens ChoosePictureActivity.
 */
class FeatureListActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feature_list

    override fun initView(savedInstanceState: Bundle?) {
        // With no extra, the type defaults to 1.
        val type = intent.getIntExtra("type", 1)
        val names = resources.getStringArray(R.array.feature_names)
        val types = resources.getIntArray(R.array.feature_types)
        // The title is found by position: with feature_types [1, 2, 3] and type 2, the index is 1
        // and the title is feature_names[1]. A type missing from the array gives index -1, and
        // getOrNull then yields "".
        findViewById<TextView>(R.id.tv_feature_title).text = names.getOrNull(types.indexOf(type)) ?: ""
        findViewById<View>(R.id.tv_feature_back).setOnClickListener { finish() }
        // feature_list_types must align by position with feature_list_names; a row beyond the
        // types array throws an index exception when tapped.
        val rowTypes = resources.getIntArray(R.array.feature_list_types)
        val list = findViewById<ListView>(R.id.lv_features)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.feature_list_names))
        list.setOnItemClickListener { _, _, position, _ ->
            val rowType = rowTypes[position]
            startActivity(
                if (rowType == 0) Intent(this, ChoosePictureActivity::class.java)
                else Intent(this, ImagePickerActivity::class.java).putExtra("type", rowType)
            )
        }
    }
}
