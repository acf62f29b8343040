/*
 * Robolectric tests start the program through Launcher on a fixed xxhdpi 411 by 891 dp screen with
 * native graphics, then examine the windows it adds. Each test writes its settings through
 * CalvoVoSettingsValueProxy before Launcher.start, which reads them, and stop runs after every
 * test. visibleBar picks out the floating bar among the added windows, returning null if none is
 * visible.
 */
package launcher;

import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.permanent.floatbar.FloatBarMainView;
import com.oplus.smartsidebar.permanent.floatbar.FloatBarView;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;
import com.oplus.smartsidebar.utils.FloatBarUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The program's start as the system runs it: App, then CalvoVoService puts the bar on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void stop() {
        // Runs after each test so that a started program does not carry into the next one.
        Launcher.stop();
    }

    /**
     * Returns the first visible FloatBarMainView among the program's windows, or null when none is
     * shown.
     */
    private static FloatBarMainView visibleBar() {
        for (View v : Launcher.windows()) {
            if (v instanceof FloatBarMainView && v.getVisibility() == View.VISIBLE) {
                return (FloatBarMainView) v;
            }
        }
        return null;
    }

    @Test
    public void startPutsTheBarOnTheScreenEdgeWithItsSizeFromTheSettings() {
        CalvoVoSettingsValueProxy.setToggleState(Launcher.app(), 1);
        // A size setting of 100 should give the bar the height getFloatBarSizeOfPercent(100)
        // returns.
        Settings.Secure.putInt(Launcher.app().getContentResolver(),
                CalvoVoSettingsValueProxy.KEY_FLOAT_BAR_PERMANENT_MODE_SIZE, 100);
        Launcher.start();
        FloatBarMainView bar = visibleBar();
        assertNotNull("no floating bar window", bar);
        int screenW = Launcher.app().getResources().getDisplayMetrics().widthPixels;
        int screenH = Launcher.app().getResources().getDisplayMetrics().heightPixels;
        // At xxhdpi the display is 411 × 3 = 1233 by 891 × 3 = 2673 pixels, and the bar is
        // measured and laid out against that.
        Launcher.layout(bar, screenW, screenH);
        assertEquals(FloatBarUtil.INSTANCE.getFloatBarSizeOfPercent(100), bar.getMFloatBar().getMeasuredHeight());
        // position gives the bar's x first; x plus the bar's width must reach the full screen
        // width.
        int[] at = Launcher.position(bar, screenW, screenH);
        assertEquals("the bar keeps to the right edge", screenW, at[0] + bar.getWidth());
    }

    @Test
    public void toggleOffKeepsTheBarAway() {
        CalvoVoSettingsValueProxy.setToggleState(Launcher.app(), 0);
        Launcher.start();
        assertNull(visibleBar());
    }

    @Test
    public void devicePolicyStateTwoForcesTheToggleOff() {
        CalvoVoSettingsValueProxy.setToggleState(Launcher.app(), 1);
        Launcher.start();
        // Mode "1" leaves the toggle on.
        OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "1");
        assertEquals(1, CalvoVoSettingsValueProxy.getToggleState(Launcher.app()));
        try {
            // Mode "2" must write the toggle back to 0.
            OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "2");
            assertEquals(0, CalvoVoSettingsValueProxy.getToggleState(Launcher.app()));
        } finally {
            // The policy service outlives the test, as a device's would.
            OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "0");
        }
    }

    /**
     * A slide out from the bar opens the panel and sliding back in the same gesture closes it; a
     * scene page shown afterwards still reaches the bar, which breathes in the scene colour.
     */
    @Test
    public void slideOutAndBackLeavesTheBarFollowingTheScene() {
        CalvoVoSettingsValueProxy.setToggleState(Launcher.app(), 1);
        CalvoVoSettingsValueProxy.setSidebarDeclaration(Launcher.app(), 1); // the notice was agreed before
        CalvoVoSettingsValueProxy.setRecommendedStatus(Launcher.app(), 1);
        // The gesture below starts at x = 10 from the left edge, so the bar is placed there.
        CalvoVoSettingsValueProxy.setFloatBarLeftRight(Launcher.app(), true);
        Launcher.start();
        ResidentDataManager.INSTANCE.bindUiServiceNoTask(); // the panel's process runs already
        Launcher.settle();
        FloatBarMainView bar = visibleBar();
        long t = SystemClock.uptimeMillis();
        // Nine samples, 16 ms apart: down at the first, up at the last, moves between, and x
        // climbs from 10 to 130 and back at y = 300.
        float[] xs = {10, 40, 70, 100, 130, 100, 70, 40, 10}; // out from the left edge and back
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16L, action, xs[i], 300, 0);
            bar.dispatchTouchEvent(e);
            // Each obtained event is recycled once dispatched.
            e.recycle();
        }
        Launcher.settle();
        bar.toUpdateBarSceneState(true, true);
        // Once the panel has closed again, the scene update still reaches the bar, which takes the
        // scene fill colour.
        assertEquals(FloatBarView.Companion.getSCENE_COLOR(), bar.getMFloatBar().getMFillColor());
    }
}
