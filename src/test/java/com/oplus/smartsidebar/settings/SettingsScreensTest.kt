/*
 * Opens each settings screen the way its callers do, through an action intent resolved by the
 * package manager or by its class, and checks that its fragment finds the expected preference
 * keys. open pushes each activity controller onto opened, and close pops the newest and takes it
 * through pause, stop and destroy, so screens close in reverse order of opening. The other tests
 * each drive one screen: restoring float bar defaults through the dialog, tapping a style radio,
 * and reading the text actually on screen, which shownText gathers from the visible view tree.
 */
package com.oplus.smartsidebar.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import app.res.StringIds
import com.coloros.smartsidebar.R
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.settings.bootreg.CalvoVoBootRegActivity
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.TipsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Every settings screen opens (by the action its callers use, or by its class where callers name
 * the class) and shows the preferences its fragment looks up.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Holds the controllers still open, newest last; close relies on this order.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    private fun open(intent: Intent): AppCompatActivity {
        // Resolving first makes a missing manifest entry fail with the action or component named,
        // rather than with a class lookup error.
        val resolved = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity for ${intent.action ?: intent.component}", resolved)
        // The class comes from the resolved activity, so an action intent opens whichever activity
        // the manifest maps it to.
        val cls = Class.forName(resolved!!.activityInfo.name).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        opened.add(controller)
        return controller.get() as AppCompatActivity
    }

    /** Each screen is closed once checked, so that no carousel keeps paging behind the next one. */
    private fun screenKeys(activity: AppCompatActivity, vararg keys: String) {
        // Every screen hosts its preferences in a PreferenceFragmentCompat placed in rootView.
        val fragment = activity.supportFragmentManager.findFragmentById(ViewIds.rootView) as PreferenceFragmentCompat
        keys.forEach { assertNotNull("${activity.javaClass.simpleName} lacks $it", fragment.findPreference(it)) }
        close()
    }

    /**
     * Takes the newest controller off the list; calling it with nothing open throws.
     */
    private fun close() = opened.removeAt(opened.size - 1).pause().stop().destroy()

    @Test
    fun eachScreenOpensWithItsPreferences() {
        // The side bar is switched on before any screen opens.
        CalvoVoSettingsValueProxy.setToggleState(app, 1)
        screenKeys(open(Intent("oplus.intent.action.CALVOVO")), "key_toggle", "key_slide_type", "key_panel_style",
            "key_concise", "key_about", "key_privacy", "key_edge_panel_update")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO.PHONE")), "key_toggle")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO.FLOAT.SETTINGS")), "key_size", "key_left_and_right_position",
            "key_floatBar_reduction")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO_FLOATBAR")), "key_size", "key_left_and_right_position")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO_TRANSFER_DOCK")), "key_transfer_dock")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO_TRANSFER_DOCK.PHONE")), "key_transfer_dock")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO_ABOUT")), "key_edge_panel_about",
            "key_edge_panel_open_source_code_licenses")
        screenKeys(open(Intent("oplus.intent.action.CALVOVO_PRIVACY")), "key_edge_panel_privacy_policy",
            "key_personal_information_express")
        screenKeys(open(Intent(app, PanelStyleChooseActivity::class.java)), "key_common_switch_preference")
        screenKeys(open(Intent(app, DynamicSettingsActivity::class.java)), "key_desc", "key_dynamic")
        screenKeys(open(Intent(app, CalvoVoOpenSourceActivity::class.java)), "text_show_key")
        screenKeys(open(Intent(app, CalvoVoRecommendActivity::class.java)), "key_recommend_text")
        screenKeys(open(Intent(app, CalvoVoBootRegActivity::class.java)), "key_toggle")
        // The gesture study screen has no preferences, so its guide panel view is checked instead.
        assertNotNull(open(Intent("oplus.intent.action.CALVOVO_GESTURE_STUDY")).findViewById(ViewIds.guide_panel))
        // This screen only has to resolve and set up without throwing.
        open(Intent("oplus.intent.action.CALVOVO_PERSONAL_INFO_EXPRESS"))
    }

    @Test
    fun restoreOnTheFloatBarScreenPutsTheDefaultsBack() {
        // Every float bar value is set before the screen opens, so the restore has values to
        // replace.
        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(app, 1)
        CalvoVoSettingsValueProxy.setFloatBarAlpha(app, 90)
        CalvoVoSettingsValueProxy.setFloatBarLeftRight(app, true)
        CalvoVoSettingsValueProxy.setFloatBarPosition(app, 0.5f)
        val activity = Robolectric.buildActivity(FloatBarSettingsActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(ViewIds.rootView) as PreferenceFragmentCompat
        // The user taps "restore" and confirms in the dialog.
        fragment.onPreferenceTreeClick(fragment.findPreference("key_floatBar_reduction")!!)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button is the confirm in this dialog, and idling afterwards lets the restore
        // finish.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // After the restore: transparency 40, the bar on the right, the position at
        // FloatBarUtil.minPositionRatio, and the tips store not reporting left.
        assertEquals(40, CalvoVoSettingsValueProxy.getFloatBarAlpha(app))
        assertFalse(CalvoVoSettingsValueProxy.getFloatBarIsLeft(app))
        assertEquals(FloatBarUtil.minPositionRatio, CalvoVoSettingsValueProxy.getFloatBarPosition(app), 0.0001f)
        assertFalse(TipsStore.TipsStoreHolder.isLeft())
    }

    @Test
    fun aTapOnAStylesRadioChoosesThatStyle() {
        // Dual-column style is on first, so choosing rb_first must turn it off.
        CalvoVoSettingsValueProxy.setPanelColumnStyle(app, true)
        val screen = open(Intent(app, PanelStyleChooseActivity::class.java))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val radio = screen.findViewById<View>(ViewIds.rb_first)!!
        // The radio's centre in window coordinates is its window position plus half its width and
        // height.
        val at = IntArray(2).also { radio.getLocationInWindow(it) }
        val x = at[0] + radio.width / 2f
        val y = at[1] + radio.height / 2f
        // A down and an up at the centre go through the decor view's real touch dispatch, so hit
        // testing, not a direct click call, picks the radio.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(CalvoVoSettingsValueProxy.isPanelDualColumnStyle(app))
        close()
    }

    @Test
    fun floatBarScreensOpenWithTheTransparencyKept() {
        // A transparency of 80 is stored before each float bar screen opens, and it must still be
        // 80 afterwards, so opening a screen does not rewrite it.
        CalvoVoSettingsValueProxy.setFloatBarAlpha(app, 80)
        for (action in listOf("oplus.intent.action.CALVOVO.FLOAT.SETTINGS", "oplus.intent.action.CALVOVO_FLOATBAR")) {
            val screen = open(Intent(action))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // The alpha setting's title must be among the visible texts.
            assertTrue(shownText(screen.window.decorView).contains(app.getString(R.string.settings_alpha_title)))
            assertEquals(80, CalvoVoSettingsValueProxy.getFloatBarAlpha(app))
            close()
        }
    }

    @Test
    fun openSourceAndRecommendScreensShowTheirText() {
        val license = open(Intent(app, CalvoVoOpenSourceActivity::class.java))
        // Advances the looper clock by 200 ms so delayed posts run before the license text is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(shownText(license.window.decorView).contains("Apache License 2.0"))
        close()
        val recommend = open(Intent(app, CalvoVoRecommendActivity::class.java))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(shownText(recommend.window.decorView).contains(app.getString(StringIds.personalized_recommendations_introduction)))
        close()
    }

    @Test
    fun privacyScreenShowsTheRecommendationSummaryWithItsLink() {
        val privacy = open(Intent("oplus.intent.action.CALVOVO_PRIVACY"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val shown = shownText(privacy.window.decorView)
        // The shown text doubles as the failure message, so a miss prints what the screen
        // displayed.
        assertTrue(shown, shown.contains(app.getString(StringIds.personalized_recommendations_summary)))
        assertTrue(shown, shown.contains(app.getString(StringIds.view_detail)))
        close()
    }

    /**
     * Gathers the text of visible TextViews in child order, each followed by a newline. A hidden
     * view yields nothing, so a hidden parent hides its whole subtree, and views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private fun shownText(view: View): String = when {
        !view.isShown -> ""
        view is TextView -> view.text.toString() + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { shownText(view.getChildAt(it)) }
        else -> ""
    }
}
