/*
 * Collects a feedback or complaint text and an 11-character phone number, lets the user pick one
 * of four categories, and sends them as a FeedbackRequest through FeedbackViewModel. initView
 * wires every view in order: it reads the night flag, applies the report preselection from the
 * intent, attaches the radio-group listener afterwards, and sets up the submit and support-dialog
 * buttons. The chosen category is kept in feedbackType. The report branch and the radio listener
 * write it, and the submit handler reads it. When observeViewModel sees a value on feedback, it
 * shows that value as a toast and closes the screen.
 */
package com.camera.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.ImmersionBar
import com.jj.camera.aesthetics.R
import com.example.feedback.FeedbackViewModel
import com.common.entity.FeedbackRequest
import com.camera.ui.base.BaseActivity3

import app.feature.common.AppUtils
import app.feature.common.ToastUtils
import app.feature.common.SpUtils
import app.feature.common.StatusBarHelper
import app.feature.common.StringUtils
import app.feature.common.DeviceUtils
import app.util.common.PhoneUtils
import org.common.common.TintUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Screen whose view model comes from createViewModel through Koin and whose layout resource is
 * supplied by getLayoutId.
 */
class FeedbackActivity : BaseActivity3<FeedbackViewModel>() {

    /**
     * Support dialog, built on the first showDialog call and reused on later calls; null until
     * then.
     */
    private var dialog: Dialog? = null
    /**
     * Night-mode flag loaded from the SpUtils key "isNight" in initView; it stays false before
     * that and when the key is absent.
     */
    private var isNight = false
    /**
     * Sent as FeedbackRequest.feedbackType: 1 for rb_jy, 2 for rb_ts, 3 for rb_gz, 99 for rb_qt.
     * It starts at 1, matching rb_jy, and is 2 when a report preselects rb_ts.
     */
    private var feedbackType = 1

    /**
     * Every emission of feedback is shown as a toast and then ends the activity, so one result is
     * enough to leave the screen.
     */
    override fun observeViewModel() {
        viewModel.feedback.observe(this) { result ->
            ToastUtils.show(result)
            finish()
        }
    }


    /**
     * getViewModel with the class reference resolves the instance from Koin, scoped to this
     * activity.
     */
    override fun createViewModel(): FeedbackViewModel {
        return getViewModel(FeedbackViewModel::class)
    }

    /**
     * The null check ensures only one Dialog object exists for the activity, however often the
     * support button is tapped.
     */
    private fun showDialog() {
        if (dialog == null) {
            dialog = Dialog(this@FeedbackActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        }
        // The content view is set again on each call, so the close and copy listeners below are
        // attached to freshly inflated views rather than piling onto old ones.
        dialog!!.setContentView(R.layout.dialog_lxkf)
        dialog!!.findViewById<View>(R.id.iv_close)?.setOnClickListener { dialog!!.dismiss() }
        dialog!!.findViewById<View>(R.id.tv_copy)?.setOnClickListener {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Puts the fixed text on the clipboard as plain text under the label "Label", then
            // confirms with a short toast on the application context.
            cmb.setPrimaryClip(ClipData.newPlainText("Label", "100200300"))
            Toast.makeText(
                application,
                "复制成功",
                Toast.LENGTH_SHORT
            ).show()
        }
        // A tap outside cancels the dialog, matching what iv_close does by dismissing it.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rl_top = findViewById<ConstraintLayout>(R.id.rl_feedback_top)
        StatusBarHelper.adjustLayout(this, rl_top)
        StatusBarHelper.setStatusBarDark(this, false)
        // This must be read before the tint calls below and before the radio listener can run,
        // because both branch on it.
        isNight = SpUtils.getInstance().getBoolean("isNight", false)
        if (isNight) {
            TintUtils.setTint(
                findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557))
        } else {
            TintUtils.setTint(
                findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557))
        }
        if (intent != null) {
            // The extra defaults to 0, so only an explicit 11 switches to report mode; any other
            // value, or no extra at all, gives the feedback title.
            if (intent.getIntExtra("jubao_type", 0) == 11) { //投诉类型
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
                findViewById<RadioButton>(R.id.rb_ts).isChecked = true
                feedbackType = 2
                // isNight() returns the same field that the other branches read directly.
                if (isNight()) {
                    TintUtils.setTint(
                        findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557)
                    )
                } else {
                    TintUtils.setTint(
                        findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557)
                    )
                }
                // In report mode the other three options are tinted right away, since the group
                // listener that would normally do it is not attached yet.
                TintUtils.setTint(
                    findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557))
                TintUtils.setTint(
                    findViewById(R.id.rb_gz), resources.getColor(R.color.text_5557))
                TintUtils.setTint(
                    findViewById(R.id.rb_qt), resources.getColor(R.color.text_5557))
            } else {
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }
        }
        // The back arrow just finishes the activity, without asking about any text already
        // entered.
        findViewById<ImageView>(R.id.iv_feedback_back).setOnClickListener { finish() }

        val et_idea = findViewById<EditText>(R.id.et_idea)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The length is read from the view rather than from s. It toasts on every change
                // while the length is 200 or more: typing the 200th character toasts, and so does
                // deleting from 205 to 204. The text itself is not cut here.
                if (findViewById<EditText>(
                        R.id.et_idea
                    ).text.length >= 200
                ) {
                    ToastUtils.show("已达到最大输入限制")
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        val et_phone = findViewById<EditText>(R.id.et_phone)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })

        // This listener is attached after rb_ts is checked for jubao_type 11, so that initial
        // check does not run it; that branch sets feedbackType itself.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                // Each branch follows the same pattern: store the category code, tint the selected
                // button, then tint the other three.
                R.id.rb_jy ->{
                    feedbackType = 1
                    if (isNight) {
                        TintUtils.setTint(
                            findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557)
                        )
                    } else {
                        TintUtils.setTint(
                            findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557)
                        )
                    }
                    TintUtils.setTint(
                        findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_gz), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_qt), resources.getColor(R.color.text_5557))
                }
                R.id.rb_ts ->{
                    feedbackType = 2
                    if (isNight) {
                        TintUtils.setTint(
                            findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557)
                        )
                    } else {
                        TintUtils.setTint(
                            findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557)
                        )
                    }
                    TintUtils.setTint(
                        findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_gz), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_qt), resources.getColor(R.color.text_5557))
                }
                R.id.rb_gz ->{
                    feedbackType = 3
                    if (isNight) {
                        TintUtils.setTint(
                            findViewById(R.id.rb_gz), resources.getColor(R.color.text_5557)
                        )
                    } else {
                        TintUtils.setTint(
                            findViewById(R.id.rb_gz), resources.getColor(R.color.text_5557)
                        )
                    }
                    TintUtils.setTint(
                        findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_qt), resources.getColor(R.color.text_5557))
                }
                R.id.rb_qt ->{
                    // "Other" uses 99, not 4, so the codes sent are 1, 2, 3 and 99.
                    feedbackType = 99
                    if (isNight) {
                        TintUtils.setTint(
                            findViewById(R.id.rb_qt), resources.getColor(R.color.text_5557)
                        )
                    } else {
                        TintUtils.setTint(
                            findViewById(R.id.rb_qt), resources.getColor(R.color.text_5557)
                        )
                    }
                    TintUtils.setTint(
                        findViewById(R.id.rb_jy), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_ts), resources.getColor(R.color.text_5557))
                    TintUtils.setTint(
                        findViewById(R.id.rb_gz), resources.getColor(R.color.text_5557))
                }
            }
        }

        //提交

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The length is counted on the untrimmed text. Ten digits fail here and return at
            // once. Eleven characters that include a space pass the length test, so they then
            // depend on PhoneUtils.isPhoneNumber.
            if(findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !PhoneUtils.isPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())){
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            // This check is reached only after the phone check. Content that is empty or only
            // spaces shows the empty-content toast and returns without sending anything.
            if(StringUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim())||StringUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim())||findViewById<EditText>(R.id.et_phone).text.toString().length != 11){
                ToastUtils.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // Content and phone are trimmed before being put in the request, although the length
            // check above used the raw phone text.
            var request = FeedbackRequest()
            request.appSource = "mmxj"
            request.appVersion = AppUtils.getVersionName()
            request.deviceId = DeviceUtils.getDeviceId()
            request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim()
            request.contactInformation =
                findViewById<EditText>(R.id.et_phone).text.toString().trim()
            // This is the value last set by the report branch or the radio listener; it is 1 if
            // neither ran.
            request.feedbackType = feedbackType
            // Nothing on this screen changes here; the activity reacts only when the feedback
            // observer receives a value.
            viewModel.getFeedback(request)
        }

        //联系客服
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            // Opens the shared support dialog, whose views are rebuilt on every open.
            showDialog()
        }
    }


    override fun initData() {
    }


    /**
     * Layout resource for the screen; it must contain every view id looked up in initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initStatusBar() {
        // Dark status-bar font is requested, and page_background colours the navigation bar;
        // init() applies the chained ImmersionBar settings.
        val statusBarDarkFont = true
        ImmersionBar.with(this)
            .statusBarDarkFont(statusBarDarkFont)
            .navigationBarColor(R.color.page_background)
            .init()
    }


    /**
     * Public read of the night flag; it returns false until initView has loaded it.
     */
    fun isNight(): Boolean {
        return isNight
    }


}
