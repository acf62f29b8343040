/*
 * Opens a pay-code screen through the com.nearme.pay.qrcode action, passing a channel extra and
 * this app's package name. Unlike the other tools here, it reports category 2. It also fixes
 * getValidPkg to the single package it lists and names that same package as a dependency.
 */
package com.coloros.calvovo.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;

/**
 * Represent WeChat pay code entry.
 */
public class WechatPayCodeTool extends AbsTool {
    private static final String WECHAT_PAYCODE_ALIAS = "wechat_paycode";
    private static final String WECHAT_PAYCODE_ACTION = "com.nearme.pay.qrcode";
    private static final String EXTRA_CHANNEL = "extra_channel";
    private static final String WECHAT_CHANNEL = "wxpay";
    private static final String EXTRA_PKG_NAME = "extra_pkg_name";

    public WechatPayCodeTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return WECHAT_PAYCODE_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_wechat_paycode;
    }

    @Override
    public int getCategory() {
        return 2;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_wechat_paycode;
    }

    @Override
    public String[] getPkgs() {
        return new String[] {
          "com.tencent.mm"
        };
    }

    @Override
    public String getValidPkg() {
        // Returns the constant directly rather than the base class's result.
        return "com.tencent.mm";
    }

    @Override
    protected void handle() {
        super.handle();
        // The intent sets no package, so it resolves by action alone and is not limited to
        // getValidPkg.
        Intent startIntent = new Intent(WECHAT_PAYCODE_ACTION);
        // The channel extra always carries wxpay.
        startIntent.putExtra(EXTRA_CHANNEL, WECHAT_CHANNEL);
        startIntent.putExtra(EXTRA_PKG_NAME, mContext.getPackageName());
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            a_2.a(startIntent);
        } catch (ActivityNotFoundException | com.oplus.compat.h.a.a_2 e) {
            // Both failure types are logged at debug level only and not rethrown.
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String[] getDependentPkgs() {
        // The same single package as getPkgs and getValidPkg.
        return new String[] {
            "com.tencent.mm"
        };
    }
}
