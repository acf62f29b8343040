/*
 * Tests how recent apps are derived from usage statistics. Each test installs launcher apps and
 * seeds Robolectric's usage-stats shadow with timestamps relative to now. It then reads
 * RecentAppSource.requestRecentAppDataFromService and checks the order, the filtering and the
 * labels. App.sContext is set to the Robolectric application first, so the code under test sees
 * the same context the apps were installed into.
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.text.SpannedString
import com.coloros.common.App
import com.oplus.app.OPlusAccessControlManager
import com.oplus.smartsidebar.panelview.calvovo.recentapp.RecentAppSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/**
 * Recent apps come from the system's usage stats: newest first, without apps never shown, hidden
 * apps or the side bar itself.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecentAppSourceTest {

    @Test
    fun recentAppsAreTheNewestVisibleAppsWithoutHiddenOnes() {
        val app = RuntimeEnvironment.getApplication()
        App.sContext = app
        PanelTestApps.install(app, "com.example.mail", "Mail")
        PanelTestApps.install(app, "com.example.maps", "Maps")
        PanelTestApps.install(app, "com.example.notes", "Notes")
        PanelTestApps.install(app, "com.example.vault", "Vault")
        val now = System.currentTimeMillis()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // Records one usage entry per package. A null visibleAgo means used an hour ago but never
        // visible (last-visible time 0). A number sets both last-used and last-visible that many
        // milliseconds back; e.g. 60_000 makes mail used and visible one minute ago.
        fun used(pkg: String, visibleAgo: Long?) = usage.addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 60_000_000).setLastTimeStamp(now - 1_000)
                .setLastTimeUsed(now - (visibleAgo ?: 3_600_000))
                .setLastTimeVisible(if (visibleAgo == null) 0 else now - visibleAgo).build()
        )
        // Visible ages are mail 1 min, vault 2 min, maps 10 min, the side bar 10 s, and notes
        // never. Newest first without vault, notes and the bar leaves mail then maps.
        used("com.example.maps", 600_000)
        used("com.example.mail", 60_000)
        used("com.example.vault", 120_000)
        used("com.example.notes", null)
        // The side bar's own package is the newest of all, so the test shows it is removed rather
        // than merely ranked lower.
        used(app.packageName, 10_000)
        // Vault is marked hidden; it is newer than maps, so appearing below mail would show the
        // hide state was ignored.
        OPlusAccessControlManager.getInstance()
            .setAccessControlAppState("type_hide", 0, "com.example.vault", 1)

        val recent = RecentAppSource.requestRecentAppDataFromService().map { it.pkg }

        // Only the first two entries are compared; other installed apps may follow after them.
        assertEquals(listOf("com.example.mail", "com.example.maps"), recent.take(2))
        assertTrue(recent.none { it in setOf("com.example.vault", "com.example.notes", app.packageName) })
    }

    /** A launcher label that is styled text (not a plain String) still lists the app under that label. */
    @Test
    fun appWithStyledLauncherLabelIsListed() {
        val app = RuntimeEnvironment.getApplication()
        App.sContext = app
        PanelTestApps.install(app, "com.example.styled", "Styled")
        // Replaces the launcher resolution for this package with one whose label is a
        // SpannedString, so the label reaches the source as a CharSequence that is not a String.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.styled"),
            ResolveInfo().apply {
                // Reuses the activity info PanelTestApps registered for the main activity, so the
                // resolve entry points at an installed component.
                activityInfo = app.packageManager.getActivityInfo(ComponentName("com.example.styled", "com.example.styled.MainActivity"), 0)
                nonLocalizedLabel = SpannedString("Styled")
            })
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName("com.example.styled")
                .setFirstTimeStamp(now - 60_000_000).setLastTimeStamp(now - 1_000)
                .setLastTimeUsed(now - 60_000).setLastTimeVisible(now - 60_000).build()
        )

        val recent = RecentAppSource.requestRecentAppDataFromService()

        assertEquals("com.example.styled", recent.firstOrNull()?.pkg)
        // The label compares equal to the plain String "Styled", so it was converted to text
        // without failing on the spanned type.
        assertEquals("Styled", recent.firstOrNull()?.label)
    }
}
