/*
 * Shows a picture chosen elsewhere, sends it to a remote image effect service and saves the
 * returned image for preview. initView reads the "type" and "imageUri" extras and starts a loading
 * animation over the picture. initData then compresses the picture and, once compression succeeds,
 * Base64-encodes it. Based on type, it calls one of five request methods. Each request runs in a
 * coroutine on the main dispatcher, stores the result's path in savePath and swaps the loading
 * views for the title bar. Any failure shows a toast and closes the screen.
 */
package com.welbeno.camera

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.bumptech.glide.Glide
import com.welbeno.camera.base.BaseActivity2
import com.common.entity.EffectResult
import com.jj.camera.aesthetics.R
import appcore.network.api.ApiClient
import common.tools.utils.Base64Utils
import common.tools.utils.ImageUtils
import app.feature.common.SpUtils
import app.feature.common.StatusBarHelper
import app.feature.common.ToastUtils
import app.feature.common.ViewClickUtils
import compress.image.core.ImageCompressor
import compress.image.core.OnCompressListener
import kotlinx.android.synthetic.main.activity_image_effect.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.net.UnknownHostException
import java.util.LinkedHashMap

class ImageEffectActivity : BaseActivity2() {
    /**
     * Read from the intent in initView; initData turns it into a file path for the compressor.
     */
    var imageUri: String? = null
    /**
     * Stays null until a request saves its result, and openPreview does nothing while it is null.
     */
    var savePath: String? = null
    var result: EffectResult? = null
    /**
     * Picks which request initData sends, from 1 to 5; 1 is used when the extra is absent.
     */
    var type = 1
    /**
     * Holds the most recently launched request coroutine so that onDestroy can cancel it.
     */
    var job: Job? = null

    /**
     * Any callbacks or messages still pending on this handler are removed in onDestroy.
     */
    val handler = Handler()

    override fun getLayoutId(): Int = R.layout.activity_image_effect

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitStatusBar(this, ll_bg)
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        // The picture is shown and the loading animation starts only when the extra is present.
        intent?.getStringExtra("imageUri")?.let {
            showImage(it)
        }
        // The unlock view opens the preview, which only has an effect after a request has saved
        // its result.
        ViewClickUtils.bindClick(ly_view_unlock_video, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                openPreview()
            }
        })
        iv_close.setOnClickListener { finish() }
    }

    /**
     * Relies on imageUri having been set by initView, because the compressor is built from its
     * path.
     */
    override fun initData() {
        val compressor = ImageCompressor.with(this, ImageUtils.uriToPath(imageUri))
        compressor.setLevel(4)
        compressor.setCompressListener(object : OnCompressListener {
            override fun onError(e: Throwable?) {
                handleError()
            }

            override fun onSuccess(file: File?) {
                // The compressed file, not the original picture, is what gets Base64-encoded and
                // sent.
                val image = Base64Utils.encode(ImageUtils.readFileBytes(file?.absolutePath))
                // Each branch builds a map that keeps insertion order, with the image first and
                // the login token from SpUtils. A type outside 1 to 5 sends nothing, so the
                // loading animation keeps running.
                when (type) {
                    1 -> {
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = SpUtils.getString("login_token")
                        requestSelfieAnime(map)
                    }

                    2 -> {
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = SpUtils.getString("login_token")
                        requestColourize(map)
                    }

                    3 -> {
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = SpUtils.getString("login_token")
                        requestTxEffect(map)
                    }

                    4 -> {
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        // Only the style transfer request sends an extra "option" field.
                        map["option"] = "cartoon"
                        map["access_token"] = SpUtils.getString("login_token")
                        requestStyleTransfer(map)
                    }

                    5 -> {
                        val map: MutableMap<String, Any> = LinkedHashMap()
                        map["image"] = image!!
                        map["access_token"] = SpUtils.getString("login_token")
                        requestDehaze(map)
                    }
                }
            }

            override fun onStart() {}
        })
        // Results arrive through the listener above: onError leads to handleError, and onSuccess
        // leads to one request.
        compressor.start()
    }

    /**
     * Cancelling the job matters because the coroutine scope is not tied to the activity. A late
     * response would otherwise touch views and call finish after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        iv_composition.cancelAnimation()
        job?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Switches from the loading state to the result state by pausing and hiding the animation,
     * hiding the tip and showing the top bar.
     */
    fun showTitleLayout() {
        iv_composition.pauseAnimation()
        iv_composition.visibility = View.GONE
        tv_composition_tip.visibility = View.GONE
        ly_title_top.visibility = View.VISIBLE
    }

    /**
     * Requests the dehaze effect. The other four request methods follow the same steps and differ
     * only in the ApiClient call they make.
     */
    fun requestDehaze(map: MutableMap<String, Any>) {
        job =
            CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        result = ApiClient(3).create().dehaze(map)
                        // The null check is covered by the inequality, so the result is saved for
                        // any log_id other than 18, including null. For example, log_id 5 saves
                        // the result, while log_id 18 closes the screen without saving.
                        if (result?.log_id == null || result?.log_id != 18L) {
                            // Decodes the Base64 image in the response into a bitmap, writes it to
                            // a file and keeps that path for openPreview.
                            savePath = ImageUtils.saveToFile(ImageUtils.bytesToBitmap(Base64Utils.decode(result!!.image)), this@ImageEffectActivity)
                            showTitleLayout()
                        } else {
                            finish()
                        }
                    } catch (e: UnknownHostException) {
                        //                        无網絡
                        ToastUtils.show("请检查网络")
                        finish()
                    } catch (e: Exception) {
                        ToastUtils.show("图像识别失败，请重新选择图片")
                        finish()
                    }
                }
    }

    /**
     * Same steps as requestDehaze, but calls selfieAnime.
     */
    fun requestSelfieAnime(map: MutableMap<String, Any>) {
        job =
            CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        result = ApiClient(3).create().selfieAnime(map)

                        if (result?.log_id == null || result?.log_id != 18L) {
                            savePath = ImageUtils.saveToFile(ImageUtils.bytesToBitmap(Base64Utils.decode(result!!.image)), this@ImageEffectActivity)
                            showTitleLayout()
                        } else {
                            finish()
                        }
                    } catch (e: UnknownHostException) {
                        //                        無網絡
                        ToastUtils.show("请检查网络")
                        finish()
                    } catch (e: Exception) {
                        ToastUtils.show("图像识别失败，请重新选择图片")
                        finish()
                    }
                }
    }

    /**
     * Same steps as requestDehaze, but calls colourize.
     */
    fun requestColourize(map: MutableMap<String, Any>) {
        job =
            CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        result = ApiClient(3).create().colourize(map)
                        if (result?.log_id == null || result?.log_id != 18L) {
                            savePath = ImageUtils.saveToFile(ImageUtils.bytesToBitmap(Base64Utils.decode(result!!.image)), this@ImageEffectActivity)
                            showTitleLayout()
                        } else {
                            finish()
                        }
                    } catch (e: UnknownHostException) {
                        //                        無網絡
                        ToastUtils.show("请检查网络")
                        finish()
                    } catch (e: Exception) {
                        ToastUtils.show("图像识别失败，请重新选择图片")
                        finish()
                    }
                }
    }

    /**
     * Same steps as requestDehaze, but calls txEffect.
     */
    fun requestTxEffect(map: MutableMap<String, Any>) {
        job =
            CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        result = ApiClient(3).create().txEffect(map)
                        if (result?.log_id == null || result?.log_id != 18L) {
                            savePath = ImageUtils.saveToFile(ImageUtils.bytesToBitmap(Base64Utils.decode(result!!.image)), this@ImageEffectActivity)
                            showTitleLayout()
                        } else {
                            finish()
                        }
                    } catch (e: UnknownHostException) {
                        //                        無網絡
                        ToastUtils.show("请检查网络")
                        finish()
                    } catch (e: Exception) {
                        ToastUtils.show("图像识别失败，请重新选择图片")
                        finish()
                    }
                }
    }

    /**
     * Same steps as requestDehaze, but calls styleTransfer. The map it receives also carries the
     * "cartoon" option.
     */
    fun requestStyleTransfer(map: MutableMap<String, Any>) {
        job =
            CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        result = ApiClient(3).create().styleTransfer(map)
                        if (result?.log_id == null || result?.log_id != 18L) {
                            savePath = ImageUtils.saveToFile(ImageUtils.bytesToBitmap(Base64Utils.decode(result!!.image)), this@ImageEffectActivity)
                            showTitleLayout()
                        } else {
                            finish()
                        }
                    } catch (e: UnknownHostException) {
                        //                        無網絡
                        ToastUtils.show("请检查网络")
                        finish()
                    } catch (e: Exception) {
                        ToastUtils.show("图像识别失败，请重新选择图片")
                        finish()
                    }
                }
    }

    /**
     * A picture that cannot be compressed is reported as the failed requests are, and the screen
     * closes.
     */
    fun handleError() {
        // Uses the same toast text as the general failure branch of the request methods.
        ToastUtils.show("图像识别失败，请重新选择图片")
        finish()
    }

    fun openPreview() {
        savePath?.let {
            // Types 1 to 4 open ImagePreviewActivity with the saved path. Type 5 saves a result
            // too but only closes this screen.
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                val intent = Intent(this, ImagePreviewActivity::class.java)
                intent.putExtra("savePath", it)
                startActivity(intent)
            }
            // Closes this screen once a result exists, whether or not a preview was started.
            finish()
        }
    }

    /**
     * The animation started here keeps playing until showTitleLayout pauses it after a successful
     * request.
     */
    fun showImage(imageUri: String) {
        Glide.with(this).load(imageUri).into(iv_picture)
        iv_composition.setAnimation("xjsm.json")
        iv_composition.playAnimation()
    }
}
