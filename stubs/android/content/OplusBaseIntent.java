// Stand-in for the vendor framework's intent extension (android.content.OplusBaseIntent): the extra
// flags are kept as an int extra of the intent itself.
package android.content;

public class OplusBaseIntent {
    private static final String EXTRA_OPLUS_FLAGS = "oplus.intent.extra.OPLUS_FLAGS";
    private final Intent mIntent;

    public OplusBaseIntent(Intent intent) {
        mIntent = intent;
    }

    public void addOplusFlags(int flags) {
        mIntent.putExtra(EXTRA_OPLUS_FLAGS, getOplusFlags() | flags);
    }

    public int getOplusFlags() {
        return mIntent.getIntExtra(EXTRA_OPLUS_FLAGS, 0);
    }
}
