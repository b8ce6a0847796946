/*
 * Confirm action of the logout popup, forwarding it to the owning fragment's logout.
 */
package com.lanlaria.ecotrac.view

import com.lanlaria.ecotrac.widget.CommonBasePop

class LogoutSureCallback(private val listener: LogoutClickListener) : CommonBasePop.HandleCallback {

    override fun toSure() {
        listener.fragment.logout()
    }
}
