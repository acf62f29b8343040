/*
 * Calls dump on a service built with new, so onCreate never runs, and checks that the Log argument
 * flips DebugLog's switch. Both calls write to one StringWriter, so the final check covers their
 * joined output.
 */
package com.coloros.calvovo.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.coloros.calvovo.utils.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * "dumpsys activity service CalvoVoService Log 1|0" switches the debug log on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvoVoServiceDumpTest {

    @Test
    public void dumpLogSwitchesDebugLogging() {
        CalvoVoService service = new CalvoVoService();
        StringWriter out = new StringWriter();
        service.dump(null, new PrintWriter(out, true), new String[]{"Log", "0"});
        assertFalse(DebugLog.isDebuggable());
        // Turning it on after turning it off shows the switch follows the argument rather than a
        // default.
        service.dump(null, new PrintWriter(out, true), new String[]{"Log", "1"});
        assertTrue(DebugLog.isDebuggable());
        assertTrue(out.toString().contains("open CalvoVoContainer's log"));
    }
}
