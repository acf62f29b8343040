// Stand-in for the vendor log library's model (com.oplus.log.core.LoganModel) and its config a.
package com.oplus.log.core;

public class LoganModel {
    public static class a {
        public String cachePath;
        public String path;
        public long maxFile;
        public long day;
    }
}
