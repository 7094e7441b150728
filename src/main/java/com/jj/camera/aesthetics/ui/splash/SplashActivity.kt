/*
 * Runs the app's launch screen. It stores agreement URLs in SpUtils, gates startup behind the
 * privacy agreement, then hands off to MainActivity on a timer. initData calls loadAgreementUrls
 * first. If AppSettings.isAgreementAccepted is set, it goes straight to startSplash; otherwise it
 * shows PrivacyDialog. startSplash plays the progress animation, requests account values and posts
 * goMainRunnable on the shared handler. That runnable launches MainActivity and finishes this
 * screen, and onDestroy clears the handler.
 */
package com.jj.camera.aesthetics.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.jj.camera.aesthetics.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.appshell.main.MainActivity
import com.welbeno.camera.base.BaseActivity2
import com.core.app.AppContextHolder
import app.config.settings.AppSettings
import appcore.util.common.ChannelUtil
import app.feature.common.SpUtils
import appcore.util.common.EventTracker
import appcore.ui.common.view.popup.agreement.privacy.PrivacyListener
import appcore.ui.common.view.popup.agreement.privacy.PrivacyDialog
import appcore.network.api.ApiClient
import appcore.widget.dialog.LoadingDialog
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity2() {

    private var loadingDialog: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
    }

    private val handler = Handler()
    private val goMainRunnable = Runnable {
        EventTracker.track("splash",  "goMain")
        startMainActivity()
    }
    /**
     * Checked in onActivityResult: a result with this code (0x1001, 4097 in decimal) opens
     * MainActivity with isFromFirstAlarm set to true.
     */
    private val requestCode = 0x1001

    private fun fetchAccountInfo() {
        // The callback writes its values to SpUtils whenever it fires, and the splash timer does
        // not wait for it.
        KeyInfro.getAcccount("mmxj",false,"lxjjkj",object :AccountCallBack() {
            override fun zijieInfro(key: String?, secret: String?) {
                SpUtils.put("ak", key)
                SpUtils.put("sk", secret)
            }

            override fun jishuInfro(appkey: String?) {
                super.jishuInfro(appkey)
                SpUtils.put("appkey", appkey)
            }
        })
    }

    private fun loadAgreementUrls() {
        val channel = ChannelUtil.getChannel(this)
        // The baidu channel uses fixed agreement URLs; other channels load them from the server
        if (channel.contains("baidu")) {
            SpUtils.put("privacy_agreement", "https://h5.legal-docs.example/protocol-config/mmxj/adf05149625348a8b3a80b597cf989f3.html")
            SpUtils.put("user_agreement", "https://h5.legal-docs.example/protocol-config/mmxj/c6c6353555a34915ac0989baf26fe0e4.html")
            SpUtils.put("sdk_list_agreement", "https://h5.legal-docs.example/protocol-config/mmxj/422d7ea39afe448898c771c2d5652ef5.html")
            SpUtils.put("detailed_list_agreement", "https://h5.legal-docs.example/protocol-config/mmxj/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // The request runs on the main dispatcher and any exception is swallowed, so on
            // failure the URLs already stored in SpUtils are kept.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiResult = ApiClient(1).getService().getAgreements()
                    val data = apiResult.data
                    // Only a response with code 200 and non-null data is used. Protocol types 1,
                    // 2, 7 and 8 map to the privacy, user, SDK list and detailed list keys. Null
                    // items and other types are skipped, and if two items share a type the later
                    // item's URL wins.
                    if(apiResult.code==200&&data!=null){
                        for (item in data) {
                            if (item?.protocolType==1){
                                SpUtils.put("privacy_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType==2){
                                SpUtils.put("user_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType==7){
                                SpUtils.put("sdk_list_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType==8){
                                SpUtils.put("detailed_list_agreement", item.protocolUrl)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun startProgressAnimation() {
        sp_progress.setImageAssetsFolder("progress/images")
        sp_progress.setAnimation("progress/data.json")
        sp_progress.playAnimation()
        fetchAccountInfo()
        loadingDialog?.dismiss()
        // The hand-off is purely time-based: 5000 ms after this post, goMainRunnable opens
        // MainActivity whether or not the account callback or the agreement request has finished.
        handler.postDelayed(goMainRunnable, 5000)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Agreement URLs are requested on every launch, before the acceptance check and whichever
        // branch follows.
        loadAgreementUrls()
        if (AppSettings.isAgreementAccepted) {
            startSplash()
        } else {
            PrivacyDialog.show(this, object : PrivacyListener {
                override fun onAgree() {
                    // The flag is set before the SDK and the splash start, so on later launches
                    // the check above skips the dialog.
                    AppSettings.isAgreementAccepted = true
                    AppContextHolder.instance.startSdk()
                    startSplash()
                }

                override fun onDisagree() {
                    // Declining closes the screen without starting the SDK, the animation or the
                    // timer.
                    finish()
                }
            })
        }
    }

    @SuppressLint("CheckResult")
    private fun startSplash() {
        startProgressAnimation()
    }

    private fun startMainActivity(isFromFirstAlarm: Boolean = false) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP clears any activities above an existing MainActivity in the task, and finish()
        // below removes the splash so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("fromTag",1)
        intent.putExtra("tag","splash")
        intent.putExtra("isFromFirstAlarm",isFromFirstAlarm)
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            startMainActivity(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message, so a goMainRunnable still
        // waiting out its 5000 ms never starts MainActivity after this activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    // The back key is ignored on the splash screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }
}
