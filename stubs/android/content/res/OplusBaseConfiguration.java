// Stand-in for the vendor framework's configuration extension (android.content.res.OplusBaseConfiguration)
// and its extra configuration (icon and theme flags).
package android.content.res;

public class OplusBaseConfiguration {
    private final OplusExtraConfiguration mExtra = new OplusExtraConfiguration();

    public OplusExtraConfiguration getOplusExtraConfiguration() {
        return mExtra;
    }

    public static class OplusExtraConfiguration {
        public long mUxIconConfig = -1;
        public long mThemeChangedFlags;
    }
}
