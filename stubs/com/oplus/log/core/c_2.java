// Stand-in for the vendor log library's status callback (com.oplus.log.core, shrunk name c_2).
package com.oplus.log.core;

public interface c_2 {
    void a(String cmd, int code);
}
