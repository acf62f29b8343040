// Stand-in for the vendor self-update (SAU) agent (imported as sau.SelfUpdateAgent): checkUpdate
// compares the installed version of the app with the update on offer in sau.KeyFilter and reports
// to the button action; with action type 1 an offered update counts as shown in a dialog, which
// stays "showing" until dismiss.
package sau;

import android.content.Context;
import android.content.pm.PackageManager;

public class SelfUpdateAgent {
    private final Context mContext;
    private final int mActionType;
    private final FeatureUtil mButtonAction;
    private boolean mShowing;

    private SelfUpdateAgent(Builder builder) {
        mContext = builder.mContext;
        mActionType = builder.mActionType;
        mButtonAction = builder.mButtonAction;
    }

    public void checkUpdate() {
        String pkg = mContext.getPackageName();
        KeyFilter query = KeyFilter.getInstance(mContext);
        long installed;
        try {
            installed = mContext.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        long offered = query.getNewVersionCode(pkg);
        boolean hasUpdate = query.hasUpdate(pkg) && offered > installed;
        mShowing = hasUpdate && mActionType == 1;
        if (mButtonAction != null) {
            mButtonAction.onCheckResultBack(hasUpdate ? 1 : 0, (int) offered, mShowing);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        mShowing = false;
    }

    public static class Builder {
        private final Context mContext;
        private int mActionType;
        private FeatureUtil mButtonAction;

        public Builder(Context context, int themeResId) {
            mContext = context;
        }

        public Builder setActionType(int actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder setButtonAction(FeatureUtil action) {
            mButtonAction = action;
            return this;
        }

        public SelfUpdateAgent build() {
            return new SelfUpdateAgent(this);
        }
    }
}
