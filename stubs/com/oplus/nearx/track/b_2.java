package com.oplus.nearx.track;

import m9.CrashInfo;

// Stand-in for the track SDK's crash handler (shrunk name b_2): whether it takes a crash, the
// extra info it adds, and its version text.
public interface b_2 {
    CrashInfo a();

    boolean b(Thread thread, Throwable e);

    String c();
}
