/*
 * Starts the app through the Launcher harness. Panel items are driven either by handing beans
 * straight to the user list's click handler or by replaying taps. The test then reads what the
 * fake system services recorded: the launcher-apps manager's started shortcuts, the zoom-window
 * manager's current state, and the drag clip kept by Robolectric's window manager shadow.
 * SystemPendingIntent is installed for the whole class through @Config, so the pending intent
 * built for a split-screen drag exists and can be read back. After each test the harness stops and
 * the static panel view is cleared, so the next test opens a fresh panel.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.OplusLauncherAppsManager
import android.os.Bundle
import android.os.UserHandle
import app.res.ViewIds
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.Shortcut
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.LauncherAppProxy
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.zoomwindow.OplusZoomWindowManager
import launcher.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPendingIntent
import org.robolectric.shadows.ShadowWindowManagerGlobal

/**
 * The launch routes of a panel item beside the plain start of an app or a tool (PanelOpenAndLaunchTest):
 * a shortcut starts through the launcher apps service, a cloned app of the stored user list opens
 * in the zoom window as the clone user, and a long press on an app starts the system's split-screen
 * drag with the app's pending intent. (LEGACY graphics: there the panel's window has a surface to
 * drag from.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi", shadows = [PanelLaunchRoutesTest.SystemPendingIntent::class])
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class PanelLaunchRoutesTest {

    /** The system's side of PendingIntent.getActivityAsUser (Robolectric answers it with none). */
    @Implements(PendingIntent::class)
    class SystemPendingIntent : ShadowPendingIntent() {
        companion object {
            @JvmStatic
            @Implementation
            fun getActivityAsUser(context: Context, code: Int, intent: Intent, flags: Int, options: Bundle?, user: UserHandle) =
                PendingIntent.getActivity(context, code, intent, flags, options)
        }
    }

    @After
    fun stop() {
        Launcher.stop()
        // The panel ends with the process, as the bar does in Launcher.stop.
        ViewDataHandlerImpl.mPanelMainView = null
    }

    /** A tap on the item in the panel hands its bean to the user list's handler. */
    private fun tap(bean: EntryBean) {
        // Calling the handler directly means no view for the bean has to be laid out or hit by a
        // touch.
        ViewDataHandlerImpl.mUserDataHandler!!.onItemClick(AppLabelData(bean))
        Launcher.settle()
    }

    @Test
    fun clonedShortcutStartsWithItsOwnId() {
        Launcher.start()
        // toUri(0) turns the intent, with its package and shortcut_id extra, into the string
        // Shortcut stores; 999 is passed as Shortcut's last argument.
        val intent = Intent().setPackage("com.example.mail").putExtra("shortcut_id", "compose")
        tap(EntryBean.Factory.createShortcutBean(Shortcut("Compose", intent.toUri(0), null, 1, 999)))
        // The recorded start joins package, shortcut id and user, so the expected string proves
        // that user 999 was used and not the caller's user.
        assertEquals("com.example.mail/compose user 999",
            OplusLauncherAppsManager.getInstance().startedShortcuts.last())
    }

    @Test
    fun clonedAppOfStoredUserListOpensInZoomWindowAsCloneUser() {
        Launcher.start()
        // The user has cloned Maps: its launcher activity for the clone user 999.
        val app = RuntimeEnvironment.getApplication()
        // getActivityInfo throws NameNotFoundException unless Maps is installed at this point.
        val activity = app.packageManager.getActivityInfo(ComponentName("com.example.maps", "com.example.maps.MainActivity"), 0)
        val internal = LauncherActivityInfoInternal(activity, IncrementalStatesInfo(false, 1f, 0L), UserHandle.of(999))
        // LauncherActivityInfo's constructor is hidden and is called by reflection, as in
        // PanelTestApps.install, but here for user 999.
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(UserHandle.of(999),
            LauncherActivityInfo::class.java.getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
                .apply { isAccessible = true }.newInstance(app, internal))
        // The user list file keeps the clone's alias; loading it finds the app's bean as
        // UserProxy.loadUserData does.
        val stored = EntryBean.Factory.createSimpleBean("com.example.maps#com.example.maps.MainActivity#999",
            "com.example.maps", EntryBean.Type.APP, true)
        // An empty unsupported set lets Maps go to the zoom window; PanelOpenAndLaunchTest puts
        // Mail in this set to force a normal start.
        OplusZoomWindowManager.getInstance().setUnsupportedPackages(emptySet())
        // Looks in the cache first and creates the bean only when it is absent; !! fails the test
        // if neither call yields a bean.
        tap(LauncherAppProxy.findAppEntryBeanFromCache(stored.pkg, stored.activity, true)
            ?: LauncherAppProxy.createAndAddEntryBeanForFirstInit(stored.pkg, stored.activity, true)!!)
        val state = OplusZoomWindowManager.getInstance().currentZoomWindowState
        assertEquals("com.example.maps", state.zoomPkg)
        assertEquals(999, state.zoomUserId)
    }

    @Test
    fun longPressOnAppStartsSplitScreenDrag() {
        Launcher.start()
        // Drag on the bar, agree to the notice, then add the list's first app in edit
        // mode: Edit, the app, Done (README).
        for (xy in listOf(1200f, 300f, 600f, 300f, 616f, 2457f, 616f, 2457f, 860f, 960f, 860f, 960f,
                307f, 1049f, 307f, 1049f, 657f, 60f, 657f, 60f).chunked(4)) {
            // Each group of four is start x, start y, end x and end y. The five gestures are a
            // drag on the bar, then taps on agree (616, 2457), Edit (860, 960), the app (307,
            // 1049) and Done (657, 60).
            Launcher.touch(xy[0], xy[1], xy[2], xy[3])
            Launcher.settle()
        }
        val list = ViewDataHandlerImpl.mPanelMainView!!.mPanel!!.mUserList
        val item = (0 until list.childCount).map { list.getChildAt(it) }
            .first { (it.getTag(ViewIds.text_label) as? String)?.contains('#') == true }
        item.performLongClick()
        // The shadow keeps the clip of the last drag started; !! fails the test if the long press
        // started no drag.
        val clip = ShadowWindowManagerGlobal.getLastDragClipData()!!
        assertEquals(SplitScreenHandler.MIMETYPE_APPLICATION_ACTIVITY, clip.description.getMimeType(0))
        val extras = clip.getItemAt(0).intent
        val pending = extras.getParcelableExtra<PendingIntent>(SplitScreenHandler.EXTRA_SMART_PENDING_INTENT)!!
        // The part of the tag before the first '#' is the package, which must be the pending
        // intent's target package.
        assertEquals((item.getTag(ViewIds.text_label) as String).substringBefore('#'),
            shadowOf(pending).savedIntent.component?.packageName)
        // The added app belongs to the primary user, so user 0 must travel with the drag.
        assertEquals(UserHandle.of(0), extras.getParcelableExtra<UserHandle>(Intent.EXTRA_USER))
    }
}
