/*
 * Checks the favourites screen against favourites stored with stubCall for a signed-in user,
 * reading names from the laid-out rows. Searches run through the editor's search action. A name
 * search is checked right after idle, while an empty search reloads from the server and has to be
 * waited for. Removal takes two clicks on the swipe menu's single button, and the result is
 * checked both in the list and through Http.api.
 */
package com.lanlaria.ecotrac

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.MyCollectionActivity
import com.lanlaria.ecotrac.view.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A23 favourites: what the server holds for the user, search by name, removal from the swipe menu, opening one. */
@RunWith(RobolectricTestRunner::class)
class CollectionTest {
    @Test
    fun listSearchRemoveAndOpen() {
        val userId = signIn()
        // Three favourites in this order, two with "tea" in the name, so a search for "tea" keeps
        // exactly two.
        for ((code, name) in listOf("G-1" to "Green tea", "W-2" to "Red wine", "T-3" to "Oolong tea"))
            stubCall("favourite", mapOf("userId" to userId, "code" to code, "goodsName" to name, "url" to "https://shop.example/$code"))
        val screen = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.collections)!!
        fun rows() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.goodsName).text.toString() }
        waitFor("the favourites") { rows() == listOf("Green tea", "Red wine", "Oolong tea") }

        val search = screen.findViewById<EditText>(R.id.search)!!
        fun search(text: String) {
            search.setText(text)
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            idle()
        }
        search("tea")
        assertEquals(listOf("Green tea", "Oolong tea"), rows())
        search("wine")
        assertEquals(listOf("Red wine"), rows())
        search("")
        waitFor("the whole list again") { rows().size == 3 }

        // The menu holds one button. The first click only changes its text to the confirmation
        // label and removes nothing; the second click removes the row.
        val remove = openSwipeMenu(rv, 1).single()
        remove.performClick()
        assertEquals("确认删除", remove.text.toString())
        assertEquals(3, rows().size)
        remove.performClick()
        waitFor("the favourite removed") { rows() == listOf("Green tea", "Oolong tea") }
        val held = runBlocking { Http.api.getMyCollections(SpUtils.getToken(), 0, 1000) }.result.items!!
        // The server must hold the same two favourites after the removal.
        assertEquals(listOf("Green tea", "Oolong tea"), held.map { it.goodsName })

        rv.getChildAt(1).performClick()
        // peek leaves the intent in place for the nextStartedActivity call below.
        waitFor("the page opened") { shadowOf(screen).peekNextStartedActivity() != null }
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // After the removal, row 1 is the third favourite, so the page gets that favourite's url,
        // with its name as the title.
        assertEquals("https://shop.example/T-3", page.getBundleExtra("bundle")!!.getString("url"))
        assertEquals("Oolong tea", page.getBundleExtra("bundle")!!.getString("title"))

        // One without a link: its message, on the main thread (the click runs in a timer thread).
        stubCall("favourite", mapOf("userId" to userId, "code" to "M-4", "goodsName" to "Milk", "url" to ""))
        search("")
        waitFor("the new favourite") { rows() == listOf("Green tea", "Oolong tea", "Milk") }
        rv.getChildAt(2).performClick()
        waitFor("the invalid-link message") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.invalid_link) }
    }

    @Test
    fun listScrolledWhileItReloadsKeepsItsRows() {
        val userId = signIn()
        // Thirty favourites make the list taller than the screen, so it can be scrolled.
        for (i in 1..30) stubCall("favourite", mapOf("userId" to userId, "code" to "C-$i", "goodsName" to "Item $i", "url" to "https://shop.example/C-$i"))
        val screen = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.collections)!!
        waitFor("the favourites") { rv.childCount > 0 && rv.adapter!!.itemCount == 30 }
        screen.findViewById<EditText>(R.id.search)!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH) // empty: reloads
        // The list is scrolled two heights down while the reload is pending; afterwards it must
        // still have all 30 items and laid-out rows.
        rv.scrollBy(0, rv.height * 2)
        assertTrue(rv.getChildAt(0).findViewById<TextView>(R.id.goodsName).text.toString() != "Item 1")
        waitFor("the reload") { rv.adapter!!.itemCount == 30 && rv.childCount > 0 }
    }
}
