/*
 * Drives the app's search-index provider and boot-setup provider through the content resolver, as
 * the settings app would, and checks their answers against the side bar's toggle. The first test
 * walks every indexable XML row, resolves its intent to an activity and opens its XML resource. It
 * then sets the toggle with CalvoVoSettingsValueProxy and reads the non-indexable keys after each
 * change. The second test reads and writes the switch through ContentResolver.call and then checks
 * the toggle and the visibility provider.
 */
package com.oplus.smartsidebar.settings

import android.net.Uri
import android.os.Bundle
import android.provider.SearchIndexablesContract
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The settings app's queries: the searchable pages (each with an action that opens a screen and a
 * preference XML to index), the rows hidden while the side bar is off, and the boot setup switch.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsSearchProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Authority of the search-index provider; each query appends a SearchIndexablesContract path
     * to it.
     */
    private val base = "content://com.coloros.sidebar.searchindexables/"

    @Test
    fun pagesOpenTheirScreensAndHiddenRowsFollowTheToggle() {
        // Columns are read by position in the XML-resource row layout: 1 is the XML resource id, 4
        // to 6 are the intent's action, target package and target class.
        app.contentResolver.query(Uri.parse(base + SearchIndexablesContract.INDEXABLES_XML_RES_PATH),
            null, null, null, null)!!.use { cursor ->
            assertEquals(5, cursor.count)
            while (cursor.moveToNext()) {
                val action = cursor.getString(4)
                // The intent is explicit, so the row passes only if the package manager resolves
                // exactly that class; a null result fails with the action in the message.
                val intent = android.content.Intent(action).setClassName(cursor.getString(5), cursor.getString(6))
                assertNotNull("$action opens nothing", app.packageManager.resolveActivity(intent, 0))
                // The indexed XML is a preference screen.
                app.resources.getXml(cursor.getInt(1)).use { parser ->
                    while (parser.eventType != org.xmlpull.v1.XmlPullParser.START_TAG) parser.next()
                    // The loop skips the document start and any events before the first tag, so
                    // name is the root element's tag.
                    assertEquals("PreferenceScreen", parser.name)
                }
            }
        }

        // Toggle 0 must put the size row's key among the hidden keys and toggle 1 must drop it, so
        // the hidden set has to follow the setting each time it is queried.
        CalvoVoSettingsValueProxy.setToggleState(app, 0)
        val hidden = readKeys()
        assertTrue(hidden.contains("key_size;disable"))
        CalvoVoSettingsValueProxy.setToggleState(app, 1)
        assertFalse(readKeys().contains("key_size;disable"))
    }

    /**
     * Collects column 0 of every row; generateSequence ends at the first null, which is the
     * cursor's end, or any row whose key is null.
     */
    private fun readKeys(): List<String> =
        app.contentResolver.query(Uri.parse(base + SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH),
            null, null, null, null)!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun bootSetupSwitchReadsAndWritesTheToggle() {
        val uri = Uri.parse("content://com.coloros.sidebar.bootreg")
        // The switch is named by the key extra; the same bundle is copied below to carry the new
        // state.
        val key = Bundle().apply { putString("key", "smart_sidebar_switch") }
        CalvoVoSettingsValueProxy.setToggleState(app, 1)
        assertTrue(app.contentResolver.call(uri, "isChecked", null, key)!!.getBoolean("checked_state"))

        val change = Bundle(key).apply { putBoolean("checked_state", false) }
        // A false set_checked_error means the write went through, so the toggle must now read 0
        // and the visibility provider must report the item as 0 too.
        assertFalse(app.contentResolver.call(uri, "onCheckedChanged", null, change)!!.getBoolean("set_checked_error"))
        assertEquals(0, CalvoVoSettingsValueProxy.getToggleState(app))

        assertEquals(0, app.contentResolver.call(Uri.parse("content://com.coloros.sidebar.visibility"), "get", null, null)!!
            .getInt("com.oplus.settings.item_visible"))
    }
}
