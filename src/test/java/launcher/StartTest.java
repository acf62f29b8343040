/*
 * Starts the app through Launcher on a fixed 411x891 dp xxhdpi screen and checks how the float bar
 * follows the settings: the toggle decides whether a bar window shows, the size setting sets its
 * height, and the bar keeps to the right edge. Each test writes its settings before
 * Launcher.start, so the start can read them, and stop runs after every test, including failed
 * ones.
 */
package launcher;

import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.provider.Settings;
import android.view.View;

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.permanent.floatbar.FloatBarMainView;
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
        Launcher.stop();
    }

    /**
     * Returns the first FloatBarMainView among the launcher's windows that is VISIBLE, so a bar
     * window that is GONE or INVISIBLE counts as no bar and gives null.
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
        Settings.Secure.putInt(Launcher.app().getContentResolver(),
                CalvoVoSettingsValueProxy.KEY_FLOAT_BAR_PERMANENT_MODE_SIZE, 100);
        Launcher.start();
        FloatBarMainView bar = visibleBar();
        assertNotNull("no floating bar window", bar);
        int screenW = Launcher.app().getResources().getDisplayMetrics().widthPixels;
        int screenH = Launcher.app().getResources().getDisplayMetrics().heightPixels;
        // Lays the bar out at full screen size so that the measured height and width read below
        // are set.
        Launcher.layout(bar, screenW, screenH);
        // The size setting stored above is a percent, and the inner bar's measured height must
        // equal the pixels FloatBarUtil gives for 100.
        assertEquals(FloatBarUtil.INSTANCE.getFloatBarSizeOfPercent(100), bar.getMFloatBar().getMeasuredHeight());
        int[] at = Launcher.position(bar, screenW, screenH);
        // At 411 dp and 3x density the screen is 1233 px wide, so a bar 40 px wide must have its
        // left edge at 1193.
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
        // The policy changes after start, so the running app is what must react to it, and mode 1
        // leaves the toggle on.
        OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "1");
        assertEquals(1, CalvoVoSettingsValueProxy.getToggleState(Launcher.app()));
        try {
            OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "2");
            assertEquals(0, CalvoVoSettingsValueProxy.getToggleState(Launcher.app()));
        } finally {
            // The policy service outlives the test, as a device's would.
            OplusDevicepolicyManager.getInstance().setData("sidebar_switch_mode", "0");
        }
    }
}
