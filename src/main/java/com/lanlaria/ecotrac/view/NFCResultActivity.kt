/*
 * Shows the outcome of an NFC tag check, read from the "bundle" extra of the launching intent, and
 * routes the user onward from it. initView checks that the bundle exists and picks one of two
 * binders by its "type" key. Each binder sets the result image, icon, text, tvJubao's visibility
 * and the action of tvBtn. A success leads to a detail screen carrying the url or JSON, and a
 * failure leads back to NFCBranchActivity. tvJubao opens a yes/no dialog whose answer reaches
 * ReportActivity as a boolean under "data", while onResume and onPause switch NFC foreground
 * dispatch on and off through the adapter, pending intent, filters and tech list held in NfcUtil.
 */
package com.lanlaria.ecotrac.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.calronix.zeus.base.ZBaseActivity
import com.google.gson.Gson
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityNfcResultBinding
import com.lanlaria.ecotrac.utils.NfcUtil
import com.lanlaria.ecotrac.utils.ZLog
import com.alvalin.prosdk.network.bean.VerifyResult

class NFCResultActivity : ZBaseActivity<ActivityNfcResultBinding>() {
    override fun needBus(): Boolean {
        return false
    }

    override fun initView() {
        // Both checks run before any use of the bundle, so the later !! reads of
        // getBundleExtra("bundle") never meet a missing bundle. Finishing and returning here
        // leaves the screen with no listeners bound.
        if (intent == null) {
            finish()
            return
        } else {
            if (intent.getBundleExtra("bundle") == null) {
                finish()
                return
            }
        }

        // Only the exact string "1" picks the url path. Any other value, null included, is treated
        // as AlvaLin JSON in "data".
        val type = intent.getBundleExtra("bundle")!!.getString("type")
        if (TextUtils.equals(type, "1")) {
            bindMeiShengNFCData()
        } else {
            bindAlvaLinNFCData()
        }

        // The back control only finishes this activity, with no result or extra data passed on.
        binding.toBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Both dialog buttons call navigation the same way and differ only in the "data" flag. The
        // positive button passes true and the negative button passes false. Each passes false as
        // the last argument, where the failure routes below pass true.
        binding.tvJubao.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = AlertDialog.Builder(this@NFCResultActivity)
                    .setTitle(getString(R.string.label_ecotrac_logo_tip))
                    .setNegativeButton(getString(R.string.label_ecotrac_logo_tip_no),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog!!.dismiss()
                                val bundle = Bundle()
                                bundle.putBoolean("data", false)
                                navigation(
                                    this@NFCResultActivity,
                                    ReportActivity::class.java,
                                    bundle,
                                    false
                                )

                            }
                        })
                    .setPositiveButton(getString(R.string.label_ecotrac_logo_tip_yes),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog!!.dismiss()
                                val bundle = Bundle()
                                bundle.putBoolean("data", true)
                                navigation(
                                    this@NFCResultActivity,
                                    ReportActivity::class.java,
                                    bundle,
                                    false
                                )
                            }
                        }).create()
                dialog.show()
            }
        })
    }

    /**
     * Binds the url path. An empty or missing "url" counts as a failed check, and any non-empty
     * value counts as a success. On success tvBtn opens WebViewActivity with that url and an empty
     * title. On failure tvBtn goes to NFCBranchActivity and tvJubao is shown, giving access to the
     * report dialog.
     */
    private fun bindMeiShengNFCData() {
        val url = intent.getBundleExtra("bundle")!!.getString("url")
        // TextUtils.isEmpty treats null and "" alike, so url = null and url = "" both land on the
        // error layout.
        if (TextUtils.isEmpty(url)) {
            ZLog.log("不是正品：：")
            // Each view the success branch changes is also set here, so what the screen shows
            // depends only on which branch ran and not on the layout defaults.
            binding.ivResultBg.setBackgroundResource(R.mipmap.icon_error)
            binding.ivResultIcon.visibility = View.GONE
            binding.tvBtn.text = resources.getString(R.string.back_home)
            binding.tvResult.text = getString(R.string.nfc_result_error)
            binding.tvJubao.visibility = View.VISIBLE
            binding.tvBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    navigation(this@NFCResultActivity, NFCBranchActivity::class.java, null, true)
                }
            })
        } else {
            ZLog.log("是正品：：$url")
            binding.ivResultBg.setBackgroundResource(R.mipmap.bg_success)
            binding.ivResultIcon.visibility = View.VISIBLE
            binding.tvResult.text = getString(R.string.nfc_result_success)
            binding.tvBtn.text = resources.getString(R.string.show_detail)
            binding.tvJubao.visibility = View.GONE
            binding.tvBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bundle = Bundle()
                    // url is captured from the enclosing function, so the click sends the value
                    // read when the screen was bound.
                    bundle.putString("url", url)
                    bundle.putString("title", "")
                    navigation(this@NFCResultActivity, WebViewActivity::class.java, bundle, false)
                }
            })
        }
    }

    /**
     * Binds the JSON path. The "data" string is parsed into VerifyResult, and only code == 1
     * counts as success. An empty string or any other code gives the same error layout as the url
     * path. For example, code 1 shows the success layout and tvBtn opens GoodsDetailActivity,
     * while code 0 or 2 shows the error layout with tvJubao visible.
     */
    private fun bindAlvaLinNFCData() {
        val data = intent.getBundleExtra("bundle")!!.getString("data")
        if (TextUtils.isEmpty(data)) {
            ZLog.log("不是正品：：$data")
            binding.ivResultBg.setBackgroundResource(R.mipmap.icon_error)
            binding.ivResultIcon.visibility = View.GONE
            binding.tvBtn.text = resources.getString(R.string.back_home)
            binding.tvResult.text = getString(R.string.nfc_result_error)
            binding.tvJubao.visibility = View.VISIBLE
            binding.tvBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    navigation(this@NFCResultActivity, NFCBranchActivity::class.java, null, true)
                }
            })
        } else {
            // Parsing runs only after the emptiness check, so Gson is never handed null or an
            // empty string here.
            val result = Gson().fromJson(data, VerifyResult::class.java)
            if (result.code == 1) {
                ZLog.log("是正品：：$data")
                binding.ivResultBg.setBackgroundResource(R.mipmap.bg_success)
                binding.ivResultIcon.visibility = View.VISIBLE
                binding.tvResult.text = getString(R.string.nfc_result_success)
                binding.tvBtn.text = resources.getString(R.string.show_detail)
                binding.tvJubao.visibility = View.GONE
                binding.tvBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val bundle = Bundle()
                        // The raw JSON text is forwarded, not the parsed VerifyResult, so
                        // GoodsDetailActivity receives the same string this screen got.
                        bundle.putString("data", data)
                        navigation(
                            this@NFCResultActivity,
                            GoodsDetailActivity::class.java,
                            bundle,
                            true
                        )
                    }
                })
            } else {
                ZLog.log("不是正品：：$data")
                binding.ivResultBg.setBackgroundResource(R.mipmap.icon_error)
                binding.ivResultIcon.visibility = View.GONE
                binding.tvBtn.text = resources.getString(R.string.back_home)
                binding.tvResult.text = getString(R.string.nfc_result_error)
                binding.tvJubao.visibility = View.VISIBLE
                binding.tvBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        navigation(this@NFCResultActivity, NFCBranchActivity::class.java, null, true)
                    }
                })
            }
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // nfcInit(this) runs on every resume, before the adapter is read. When NfcUtil.nfcAdapter
        // is null, no foreground dispatch is enabled. Android allows foreground dispatch only
        // while the activity is resumed, which is why enabling sits here and disabling sits in
        // onPause.
        NfcUtil.nfcInit(this)
        if (NfcUtil.nfcAdapter != null) {
            NfcUtil.nfcAdapter?.enableForegroundDispatch(
                this, NfcUtil.pendingIntent,
                NfcUtil.intentFilter, NfcUtil.techList
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume: dispatch is turned off only when an adapter exists, before the
        // activity leaves the foreground.
        if (NfcUtil.nfcAdapter != null) {
            NfcUtil.nfcAdapter?.disableForegroundDispatch(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

}
