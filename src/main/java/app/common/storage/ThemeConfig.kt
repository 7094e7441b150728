/*
 * Reads the saved theme style from default MMKV storage, falling back to the dark theme.
 */
package app.common.storage

import app.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

private val gsonRegistration = lazy { Gson() }

fun getTheme(): Int {
	val mmkv = MMKV.defaultMMKV()
	return mmkv.getInt("theme", R.style.AppThemes_Dark)
}
