/*
 * Sets the bar's state directly on DisplayDataManager's fields and reads it back through content
 * provider calls. Visibility must follow the current-bar flag. The edit call must both set edit
 * mode and change the entry state.
 */
package com.coloros.calvovo.api

import android.net.Uri
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * content://com.coloros.sidebar answers from the running bar's state.
 */
@RunWith(RobolectricTestRunner::class)
class SideBarProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://com.coloros.sidebar")

    @Test
    fun windowFloatBarReportsTheBarAndEditHidesIt() {
        // Permanent float bar, system gesture off and bar enabled: the state in which the reply
        // reports visible.
        DisplayDataManager.isFloatBarPermanent = true
        DisplayDataManager.isSystemUiGestureEnable = false
        DisplayDataManager.isCurrentSideBarEnable = true
        DisplayDataManager.isFloatBarLeft = true
        val bar = app.contentResolver.call(uri, "getWindowFloatBar", null, null)!!
        assertTrue(bar.getBoolean("visible"))
        // A left-side bar reports x 0.
        assertEquals(0, bar.getInt("x"))
        assertFalse(bar.getBoolean("needDirectUIBreathe"))

        DisplayDataManager.isCurrentSideBarEnable = false
        // Only the enable flag changed, so it alone turns visible off.
        assertFalse(app.contentResolver.call(uri, "getWindowFloatBar", null, null)!!.getBoolean("visible"))

        app.contentResolver.call(uri, "hideFloatBarViewForEdit", null, null)
        assertTrue(DisplayDataManager.isEditMode.get())
        // After the edit call, the entry state reads USED.
        assertEquals(EntryState.USED, app.contentResolver.call(uri, "getEntryState", null, null)!!.getInt("state"))
    }
}
