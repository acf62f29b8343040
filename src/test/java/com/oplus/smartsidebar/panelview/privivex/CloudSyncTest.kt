/*
 * Tests cloud sync of the transfer dock against a loopback transfer server whose address is
 * written to a global setting. setUp empties the dock, marks the notices as agreed and fakes a
 * Wi-Fi network with internet access. The tests sign in through the account SDK and turn sync on.
 * They then either wait for files to move both ways or compare checkCondition's SyncData with
 * expected codes as the network and consent change. await polls while idling the main looper
 * because save, upload and download run in the background and post back to it.
 */
package com.oplus.smartsidebar.panelview.privivex

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.heytap.msp.sdk.AccountSdk
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.cloudtips.dialog.CloudSyncStatusDialogHelper
import com.oplus.smartsidebar.panelview.privivex.filetransfer.ShareForTransfer
import com.oplus.smartsidebar.permanent.repository.database.PriviVexRepository
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.ResourceUtil
import loopback.TransferServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Cloud sync of the transfer dock against the loopback transfer server: what is saved in the dock
 * goes up, what only the server holds comes down.
 */
@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The argument is a Long: 2L × 1024 × 1024 × 1024 = 2,147,483,648, one more than
     * Int.MAX_VALUE, so without the L the product would overflow.
     */
    private val server = TransferServer(2L * 1024 * 1024 * 1024)

    @Before
    fun setUp() {
        // start returns the server's address, which is stored under the host setting before any
        // sync runs.
        Settings.Global.putString(app.contentResolver, "transmit_kit_host", server.start())
        CalvoVoSettingsValueProxy.setSidebarDeclaration(app, 1)
        CalvoVoSettingsValueProxy.setRecommendedStatus(app, 1)
        CalvoVoSettingsValueProxy.setMigratePrivateData(app, 1)
        CalvoVoSettingsValueProxy.setPriviVexGuideShow(app, 1)
        // Nothing is left in the dock from an earlier test.
        val cleared = CountDownLatch(1)
        // clearAllFiles reports through a callback. The latch waits at most five seconds, and
        // setUp goes on even if it times out.
        DragReceptionController.mPriviVexFileManager.clearAllFiles { cleared.countDown() }
        cleared.await(5, TimeUnit.SECONDS)
        // Reading the dock drops the records whose files are gone.
        PriviVexRepository.getAllFileInfos()
        // The device is on Wi-Fi with internet access.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network is a connected Wi-Fi. Mobile is registered as disconnected, so a
        // query for the mobile state sees it down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED))
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // INTERNET capability is attached to the active network, so a check of the connection's
        // capabilities finds internet access.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
    }

    @After
    fun tearDown() {
        // Signs out so the next test starts with no account, then stops the server.
        AccountSdk.signOut()
        server.stop()
    }

    private fun <T> await(what: () -> T?): T? {
        // Up to 200 rounds of 50 ms, about ten seconds. Returns the first non-null value, or null
        // on timeout, which the callers' !! turns into a failure.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /**
     * First dock record with that file name, or null when there is none or the repository returns
     * null.
     */
    private fun local(name: String): PriviVexFileInfo? =
        PriviVexRepository.getAllFileInfos().orEmpty().firstOrNull { it.fileName == name }

    @Test
    fun savedTextGoesUpAndServerFilesComeDown() {
        AccountSdk.signIn("20001", "token-20001", "CN")
        CloudSyncSwitchHelper.openCloudSync()
        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(app, 1)
        // A file that only the server holds, under another group; the sync must bring it down.
        server.putFile("from-tablet.txt", 4, "sent from the tablet".toByteArray(), "tablet-group")

        // Saving into the dock starts a sync once the save has finished.
        DragReceptionController.saveFileToTransfer(ShareForTransfer().apply {
            contents.add(ShareForTransfer.ContentInfo(ShareForTransfer.CONTENT_TEXT, "call the plumber"))
        })

        val uploaded = await {
            // Waits for a server record with fileType 1 and status 1; its content must then equal
            // the saved text.
            server.files().firstOrNull { it.fileType == 1 && it.status == 1 }
        }!!
        assertEquals("call the plumber", uploaded.fileContent)
        // The download counts only when the record exists and its local file is on disk.
        val downloaded = await { local("from-tablet.txt")?.takeIf { File(it.localPath!!).exists() } }!!
        assertEquals("sent from the tablet", File(downloaded.localPath!!).readText())
    }

    /** The status of a sync that failed on the network counts the items still to go up, as the dialog shows it. */
    @Test
    fun failedSyncStatusCountsThePendingItems() {
        var shown = ""
        // The helper's callback receives a text resource and a count. Formatting them with the
        // count 3 from noUploadSize selects the plural form of the message.
        CloudSyncStatusDialogHelper.whenStateChangeReturnRes(SyncData(0, 2002, noUploadSize = 3)) { _, text, _, count ->
            shown = ResourceUtil.getQuantityText(text, count)
        }
        assertEquals("3 items not uploaded. Check the network.", shown)
    }

    @Test
    fun syncNeedsANetworkAndWifiUnlessCellularIsAllowed() {
        AccountSdk.signIn("20003", "token-20003", "CN")
        CloudSyncSwitchHelper.openCloudSync()
        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(app, 1)
        val manager = DragReceptionController.cloudSyncManager
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // With no active network at all, the expected result differs from the mobile-only case
        // below only in its second code, 1001 against 1002.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(SyncData(104, 1001), manager.checkCondition())

        // Only the mobile network is up.
        val mobile = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(cm).setActiveNetworkInfo(mobile)
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile)
        // Mobile up and Wi-Fi absent fails until cellular sync is allowed. After that the check
        // passes with the same SyncData(103, 0) a consenting signed-in account gets below.
        assertEquals(SyncData(104, 1002), manager.checkCondition())
        CloudSyncSwitchHelper.openAllowCellularSync()
        assertEquals(SyncData(103, 0), manager.checkCondition())
    }

    @Test
    fun nothingSyncsWhileSignedOutAndConsentGivenThenAppliesOnSignIn() {
        // Consent to sync while signed out is stored as 1 before any account exists.
        CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(app, 1)
        val manager = DragReceptionController.cloudSyncManager
        // Signed out, the switch cannot hold for any account, so the setting is what is reported.
        assertEquals(SyncData(106, 3001), manager.checkCondition())

        AccountSdk.signIn("20002", "token-20002", "CN")
        // After sign-in the check passes, and the stored signed-out consent is reset to 0.
        assertEquals(SyncData(103, 0), manager.checkCondition())
        assertEquals(0, CalvoVoSettingsValueProxy.getAgreeCloudSyncNotLogin(app))
    }
}
