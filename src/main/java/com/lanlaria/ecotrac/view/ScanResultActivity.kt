/*
 * Screen that opts out of the event bus and does no view or data setup, showing only its layout.
 */
package com.lanlaria.ecotrac.view

import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.databinding.ActivityScanResultBinding

class ScanResultActivity : ZBaseActivity<ActivityScanResultBinding>() {
    override fun needBus(): Boolean {
        return false
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
