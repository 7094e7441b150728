/*
 * Builds a screen whose buttons open other screens: a browser page, feedback, a web page, the
 * camera, and a feature list picked by an integer type code. initViews finds each view in the
 * inflated layout and binds a click listener to it through ViewClickUtils. Every launch except the
 * browser one is wrapped in PermissionUtils.checkPrivacy. The seven im_fun_* buttons also add
 * PermissionUtils.check inside that, then reach FeatureListActivity through openFeature and
 * startTypeActivity, so only their type code differs.
 */
package com.bramerel.studio.mine

import android.content.Intent
import android.graphics.Paint
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.common.storage.PermissionUtils
import app.feature.common.BrowserLauncher
import app.feature.common.ViewClickUtils
import com.jj.camera.aesthetics.R
import com.bramerel.studio.base.BaseViewFragment
import com.camera.ui.feedback.FeedbackActivity
import com.camera.ui.feedback.WebPageActivity
import com.welbeno.camera.HomeCameraActivity
import com.bramerel.studio.mine.feature.FeatureListActivity
import org.jetbrains.anko.internals.AnkoInternals

class MineFragment : BaseViewFragment() {

    /**
     * Always passes false as the second argument, so every feature button takes the same launch
     * path and only the type code changes.
     */
    fun openFeature(type: Int) {
        startTypeActivity(type, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_mine
    }

    override fun initViews() {
        // requireView throws IllegalStateException when the fragment has no view, so initViews
        // must run only after the layout exists.
        val tvBa = requireView().findViewById<AppCompatTextView>(R.id.tv_ba)
        // Assigning the flags replaces any flags the paint already had with the underline flag
        // alone, so this text is drawn underlined.
        tvBa.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ViewClickUtils.bindClick(
            tvBa,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    // This button skips the privacy check and passes the host activity, a fixed
                    // address, a title string and the value 1 straight to BrowserLauncher.open.
                    BrowserLauncher.open(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
                }
            })
        val tvReport = requireView().findViewById<AppCompatTextView>(R.id.tv_report)
        ViewClickUtils.bindClick(
            tvReport,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    // The launch is handed over as a lambda, so checkPrivacy decides whether and
                    // when the feedback screen opens.
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        // internalStartActivity turns each pair into an intent extra, so
                        // FeedbackActivity starts with "jubao_type" set to the Int 11.
                        AnkoInternals.internalStartActivity(requireActivity(), FeedbackActivity::class.java, arrayOf("jubao_type" to 11))
                    })
                }
            })
        val imSetting = requireView().findViewById<AppCompatImageView>(R.id.im_setting)
        ViewClickUtils.bindClick(
            imSetting,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        // An empty pair array means WebPageActivity is started with no extras.
                        AnkoInternals.internalStartActivity(requireActivity(), WebPageActivity::class.java, arrayOf())
                    })
                }
            })
        val tabCarme = requireView().findViewById<ImageView>(R.id.tab_carme)
        ViewClickUtils.bindClick(
            tabCarme,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        // A plain Intent is built here without Anko, again with no extras.
                        startActivity(Intent(requireActivity(), HomeCameraActivity::class.java))
                    })
                }
            })
        // Each of the seven im_fun_* buttons repeats this shape and differs only in its type code:
        // tppf 25, fgzh 12, rxkt 6, xqkk 9, tpld 10, tpcfbl 23 and lzpxf 2.
        val im_fun_tppf = requireView().findViewById<AppCompatImageView>(R.id.im_fun_tppf)
        ViewClickUtils.bindClick(
            im_fun_tppf,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        // openFeature is reached only from inside both callbacks, so both checks
                        // stand between the tap and the launch.
                        PermissionUtils.check(requireActivity(), {
                            openFeature(25)
                        })
                    })
                }
            })
        val im_fun_fgzh = requireView().findViewById<AppCompatImageView>(R.id.im_fun_fgzh)
        ViewClickUtils.bindClick(
            im_fun_fgzh,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        PermissionUtils.check(requireActivity(), {
                            openFeature(12)
                        })
                    })
                }
            })
        val im_fun_rxkt = requireView().findViewById<AppCompatImageView>(R.id.im_fun_rxkt)
        ViewClickUtils.bindClick(
            im_fun_rxkt,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        PermissionUtils.check(requireActivity(), {
                            openFeature(6)
                        })
                    })
                }
            })
        val im_fun_xqkk = requireView().findViewById<AppCompatImageView>(R.id.im_fun_xqkk)
        ViewClickUtils.bindClick(
            im_fun_xqkk,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        PermissionUtils.check(requireActivity(), {
                            openFeature(9)
                        })
                    })
                }
            })
        val im_fun_tpld = requireView().findViewById<AppCompatImageView>(R.id.im_fun_tpld)
        ViewClickUtils.bindClick(
            im_fun_tpld,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        PermissionUtils.check(requireActivity(), {
                            openFeature(10)
                        })
                    })
                }
            })
        val im_fun_tpcfbl = requireView().findViewById<AppCompatImageView>(R.id.im_fun_tpcfbl)
        ViewClickUtils.bindClick(
            im_fun_tpcfbl,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        PermissionUtils.check(requireActivity(), {
                            openFeature(23)
                        })
                    })
                }
            })
        // This is the last button in the set. A new feature needs another block of the same shape
        // with its own view id and type code.
        val im_fun_lzpxf = requireView().findViewById<AppCompatImageView>(R.id.im_fun_lzpxf)
        ViewClickUtils.bindClick(
            im_fun_lzpxf,
            object : ViewClickUtils.ClickListener {
                override fun onClick() {
                    PermissionUtils.checkPrivacy(requireActivity(), {
                        PermissionUtils.check(requireActivity(), {
                            openFeature(2)
                        })
                    })
                }
            })
    }

    /**
     * Only type goes into the intent, under the key "type". For example, a tap on im_fun_xqkk ends
     * here with type 9 and starts FeatureListActivity carrying that Int.
     */
    fun startTypeActivity(type: Int, isvideo: Boolean) {
        startActivity(
            Intent(requireActivity(), FeatureListActivity::class.java)
                .putExtra("type", type)
        )
    }

    /**
     * The body is empty, so calling this refresh hook changes nothing on this screen.
     */
    override fun onDataRefresh() {
    }
}
