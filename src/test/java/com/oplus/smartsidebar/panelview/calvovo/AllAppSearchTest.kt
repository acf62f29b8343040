/*
 * Drives SearchHelper against the inflated all-apps layout. buildAllList merges a pair of tool and
 * app lists into currentDataList. Text set on the search field's edit text refilters that list,
 * and the assertions read it right after each setText. The second test builds the list twice, then
 * searches and clears. It checks that the restored list equals the one seen after the first build
 * and does not hold both builds' items.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.app.Application
import android.view.LayoutInflater
import com.coloros.common.App
import com.coloros.smartsidebar.R
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.utils.SearchHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The all-apps panel's search: typed text filters tools and apps by label (ignoring case and
 * spaces) and by the pinyin of Chinese labels; clearing the text brings the full list back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllAppSearchTest {

    /**
     * Wraps a recent-app bean in the label type the helper lists; the given label becomes the
     * item's text, which the assertions compare.
     */
    private fun item(label: String, pkg: String): TitleLabelData =
        AppLabelData(EntryBean.Factory.createRecentAppBean(label, pkg))

    /** The all-apps search bar of a freshly inflated all-apps panel. */
    private fun searchHelper(): SearchHelper {
        val app = RuntimeEnvironment.getApplication()
        App.sContext = app
        val root = LayoutInflater.from(app).inflate(R.layout.layout_all_app, null)
        // The helper gets false as its only constructor argument; initSearchView gets the panel
        // root and null, and must run before searchView is read below.
        return SearchHelper(false).apply { initSearchView(root, null) }
    }

    @Test
    fun typedTextFiltersAppsAndToolsAndClearingRestoresTheList() {
        val helper = searchHelper()
        val tools = listOf(item("Screenshot", "tool.screenshot"), item("Sound recorder", "tool.recorder"))
        val apps = listOf(item("Calendar", "com.example.calendar"), item("计算器", "com.example.calculator"),
            item("Maps", "com.example.maps"))
        helper.buildAllList(Pair(tools, apps))
        // Taken before any search, so the cleared field is compared with the unfiltered count
        // rather than with the five items passed in.
        val fullSize = helper.currentDataList.size
        val field = helper.searchView!!.searchEditText

        // Mixed case and the space show that matching ignores both: "SOUND rec" keeps only "Sound
        // recorder".
        field.setText("SOUND rec")
        assertEquals(listOf("Sound recorder"), helper.currentDataList.map { it.text.toString() })

        // Pinyin initials match the Chinese label, so only that item remains.
        field.setText("jsq")
        assertEquals(listOf("计算器"), helper.currentDataList.map { it.text.toString() })

        field.setText("")
        assertEquals(fullSize, helper.currentDataList.size)
    }

    @Test
    fun appDataDeliveredAgainRestoresTheListWithoutDuplicates() {
        val helper = searchHelper()
        val tools = listOf(item("Screenshot", "tool.screenshot"), item("Sound recorder", "tool.recorder"))
        val apps = listOf(item("Calendar", "com.example.calendar"), item("Maps", "com.example.maps"))
        helper.buildAllList(Pair(tools, apps))
        val fullList = helper.currentDataList.map { it.text.toString() }
        // The same pair is delivered a second time, as when app data arrives again; the later
        // clear must not show both copies.
        helper.buildAllList(Pair(tools, apps))
        val field = helper.searchView!!.searchEditText

        // A search followed by a clear rebuilds from the stored full list, which is where a
        // duplicate would appear.
        field.setText("maps")
        field.setText("")
        assertEquals(fullList, helper.currentDataList.map { it.text.toString() })
    }
}
