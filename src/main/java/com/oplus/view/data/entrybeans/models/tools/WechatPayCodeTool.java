/*
 * Sidebar tool that shows a payment QR code by sending an implicit action intent. Its extras name
 * the payment channel and this app's package. The dependent, candidate and valid package are the
 * same fixed package, so getValidPkg returns it directly instead of a value chosen by AbsTool.
 * Launch failures are logged at debug level.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;

import launcher.ActivityLauncher;
import errors.ShortcutQueryException;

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
    public String[] getDependentPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public void handle(){
        super.handle();
        // No package or component is set, so any installed activity declaring this action can
        // receive the intent. If none does, the catch below handles the ActivityNotFoundException.
        Intent intent = new Intent(WECHAT_PAYCODE_ACTION);
        intent.putExtra(EXTRA_CHANNEL, WECHAT_CHANNEL);
        intent.putExtra(EXTRA_PKG_NAME, mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            ActivityLauncher.startActivity(intent);
        }catch (ActivityNotFoundException | ShortcutQueryException e){
            DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
        }
    }

    @Override
    public String getValidPkg() {
        // Returns the constant rather than the inherited mValidPkg field, so the result does not
        // depend on how AbsTool selects among getPkgs.
        return "com.tencent.mm";
    }

    @Override
    public String getAlias() {
        return WECHAT_PAYCODE_ALIAS;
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
    public int getNameRes() {
        return R.string.coloros_ep_tool_wechat_paycode;
    }
}
