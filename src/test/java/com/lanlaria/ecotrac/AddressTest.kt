/*
 * Exercises the delivery address screens against the server after signIn, reading results from the
 * RecyclerView rows and the latest toast. rows turns each laid-out row into its name, tagged when
 * its default marker is visible, so one list comparison checks order, names and default together.
 * Addresses are created either through the add screen or directly through Http.api. The list is
 * made to reload by pausing and resuming its controller.
 */
package com.lanlaria.ecotrac

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlaria.ecotrac.entity.Address
import com.lanlaria.ecotrac.entity.AddressReq
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.AddAddressActivity
import com.lanlaria.ecotrac.view.AddressActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A22 delivery addresses: the list, the add/edit screen with its pickers, and the swipe menu. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only rows the RecyclerView has laid out are read, so the list must fit on the screen. For
     * example, a default row named A gives "A (default)".
     */
    private fun rows(list: AddressActivity): List<String> {
        val rv = list.findViewById<RecyclerView>(R.id.rv_address)!!
        return (0 until rv.childCount).map { i ->
            val row = rv.getChildAt(i)
            val default = row.findViewById<View>(R.id.isDefault).visibility == View.VISIBLE
            row.findViewById<TextView>(R.id.tv_name).text.toString() + if (default) " (default)" else ""
        }
    }

    private fun text(screen: AddAddressActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun addPicksAreaAndCodeAndNamesEachMissingField() {
        signIn()
        val controller: ActivityController<AddressActivity> = Robolectric.buildActivity(AddressActivity::class.java).setup()
        val list = controller.get()
        // The empty list is reported by a toast once the server answers.
        waitFor("the empty list") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.address_empty) }

        list.findViewById<View>(R.id.iv_add).performClick()
        val add = Robolectric.buildActivity(AddAddressActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Validation toasts appear synchronously, so save reads the latest one right after the
        // click.
        fun save(message: Int) {
            add.findViewById<View>(R.id.tv_save).performClick()
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // Missing fields are named one at a time, in this order: contact, phone, area, detail
        // address.
        save(R.string.input_username)
        add.findViewById<EditText>(R.id.et_contact).setText("Li Lei")
        save(R.string.input_phone)
        add.findViewById<EditText>(R.id.et_phone).setText("13900001111")
        save(R.string.select_address)

        add.findViewById<View>(R.id.ll_area).performClick()
        // Submitting the area picker with its default selection fills tv_area with three names
        // separated by spaces.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Beijing Beijing Dongcheng", text(add, R.id.tv_area))
        add.findViewById<View>(R.id.tv_area_code).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("+61", text(add, R.id.tv_area_code))
        // Choosing an area code leaves the typed phone number unchanged.
        assertEquals("13900001111", text(add, R.id.et_phone))
        save(R.string.input_detail_address)

        add.findViewById<EditText>(R.id.et_address).setText("1 East Avenue")
        add.findViewById<View>(R.id.tv_save).performClick()
        waitFor("the address saved") { add.isFinishing }
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast())
        // The list is expected to reload on resume, so pausing and resuming the controller brings
        // in the new row.
        controller.pause().resume()
        waitFor("the list reloaded") { rows(list) == listOf("Li Lei") }
        val row = list.findViewById<RecyclerView>(R.id.rv_address)!!.getChildAt(0)
        // The row's address joins the country, the three area names and the detail with spaces.
        assertEquals("China Beijing Beijing Dongcheng 1 East Avenue", row.findViewById<TextView>(R.id.tv_address).text.toString())
    }

    @Test
    fun swipeMenuMakesDefaultEditsAndDeletes() {
        val userId = signIn()
        runBlocking {
            // Both addresses are stored directly through the API with the signed-in user's token,
            // and only the first is the default.
            Http.api.addAddress(SpUtils.getToken(), AddressReq(userId, "13900000001", "Han Meimei", "Guangdong", "Shenzhen", "Nanshan", "China", "2 Park Road", true, "work"))
            Http.api.addAddress(SpUtils.getToken(), AddressReq(userId, "13900000002", "Li Lei", "Zhejiang", "Hangzhou", "Xihu", "China", "3 Lake Road", false, "home"))
        }
        val controller = Robolectric.buildActivity(AddressActivity::class.java).setup()
        val list = controller.get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_address)!!
        waitFor("both addresses") { rows(list) == listOf("Han Meimei (default)", "Li Lei") }

        // In the swipe menu, index 0 edits, 1 makes the address the default and 2 deletes it, as
        // the steps below use them.
        openSwipeMenu(rv, 1)[1].performClick()
        waitFor("the default moved") { rows(list) == listOf("Han Meimei", "Li Lei (default)") }
        // The server's list must agree: the default flag moved from the first address to the
        // second.
        val stored = runBlocking { Http.api.getAllAddress(userId, SpUtils.getToken()) }.result.list!!
        assertEquals(listOf(false, true), stored.map { it.isDefault })

        openSwipeMenu(rv, 0)[0].performClick()
        // The edit screen opens with the tapped row's address already filled in.
        val edit = Robolectric.buildActivity(AddAddressActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.title_modify_address), text(edit, R.id.tv_title))
        assertEquals("Guangdong Shenzhen Nanshan", text(edit, R.id.tv_area))
        edit.findViewById<EditText>(R.id.et_contact).setText("Han Mei")
        edit.findViewById<View>(R.id.tv_save).performClick()
        waitFor("the edit saved") { edit.isFinishing }
        controller.pause().resume()
        waitFor("the edited row") { rows(list) == listOf("Han Mei", "Li Lei (default)") }

        // Deleting shows a toast, and a second delete on the remaining row empties the list.
        openSwipeMenu(rv, 0)[2].performClick()
        waitFor("one row left") { rows(list) == listOf("Li Lei (default)") }
        assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast())
        openSwipeMenu(rv, 0)[2].performClick()
        waitFor("no row left") { rows(list).isEmpty() }
    }

    @Test
    fun rowTappedWhileTheListReloadsOpensItsAddress() {
        val userId = signIn()
        runBlocking { Http.api.addAddress(SpUtils.getToken(), AddressReq(userId, "13900000003", "Wang Wu", "Beijing", "Beijing", "Dongcheng", "China", "4 Hill Road", true, "home")) }
        val list = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        waitFor("the address") { rows(list) == listOf("Wang Wu (default)") }
        val rv = list.findViewById<RecyclerView>(R.id.rv_address)!!
        list.loadData() // the answer comes back to the main looper, which the tap doesn't run
        rv.scrollBy(0, 0) // lays out what has changed, as the next frame would
        openSwipeMenu(rv, 0)[0].performClick()
        assertEquals("Wang Wu", shadowOf(list).nextStartedActivity.getParcelableExtra<Address>("address")!!.name)
    }
}
