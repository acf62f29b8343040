/*
 * A tool that opens one fixed deep link inside one hard-coded app package. Its packages, alias,
 * icon, name and category are all constants. handle builds an ACTION_VIEW intent for the link,
 * limits it to mValidPkg, adds the new-task and reset-task flags, and passes it to a_2.a.
 */
package com.coloros.calvovo.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;

public class AlipayPayCodeTool extends AbsTool {
    private static final String ALIPAY_PAYCODE_ALIAS = "alipay_paycode";
    private static final String ALIPAY_PAYCODE_DEEPLINK = "alipays://platformapi/startapp?appId="
            + "20000056&chInfo=ch_oppoSide";

    public AlipayPayCodeTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{
                "com.eg.android.AlipayGphone"
        };
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[]{
                "com.eg.android.AlipayGphone"
        };
    }

    @Override
    protected void handle() {
        super.handle();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ALIPAY_PAYCODE_DEEPLINK));
        // Reads the field set by the base constructor, not the overridden getValidPkg, so it is
        // null unless the package was installed when the tool was built.
        intent.setPackage(mValidPkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            a_2.a(intent);
        } catch (ActivityNotFoundException | com.oplus.compat.h.a.a_2 e) {
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String getValidPkg() {
        // A constant, so isToolAvailable always checks this package even when mValidPkg was never
        // set.
        return "com.eg.android.AlipayGphone";
    }

    @Override
    public String getAlias() {
        return ALIPAY_PAYCODE_ALIAS;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_alipay_paycode;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_alipay_paycode;
    }

    @Override
    public int getCategory() {
        return 2;
    }
}
