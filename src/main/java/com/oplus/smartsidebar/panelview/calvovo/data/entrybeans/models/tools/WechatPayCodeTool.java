/*
 * Defines a tool entry bound to one fixed third-party package, and what handle does depends on the
 * OS level. Below 14 it launches an action intent that carries a channel name and this app's
 * package name. On 14 and up it instead queries a content provider URI and logs the first value it
 * reads. Availability requires the AbsTool check plus checks on the assistant screen package: its
 * install state, its version name, and a metadata flag read through PackageManager.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

public class WechatPayCodeTool extends AbsTool {
    private static final String AUTHORITY = "com.coloros.assistantscreen.config";

    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private static final String PATH_SYSTEMUI_ENTER_WXPAY = "systemui_enter_wxpay";

    /**
     * The query in handle on 14 and up targets this URI, which is built from AUTHORITY plus the
     * systemui_enter_wxpay path.
     */
    private static final Uri URI_SYSTEMUI_ENTER_WXPAY =
            Uri.withAppendedPath(AUTHORITY_URI, PATH_SYSTEMUI_ENTER_WXPAY);

    private static final String WECHAT_PAYCODE_ALIAS = "wechat_paycode";

    private static final String WECHAT_PAYCODE_ACTION = "com.nearme.pay.qrcode";

    private static final String WECHAT_CHANNEL = "wxpay";

    private static final String EXTRA_CHANNEL = "extra_channel";

    private static final String EXTRA_PKG_NAME = "extra_pkg_name";

    private static final String ASSISTANT_SCREEN_MATA = "com.oplus.assistantscreen.lite";

    public WechatPayCodeTool(Context context) {
        super(context);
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
    public String[] getDependentPkgs() {
        // The same fixed package is returned here, by getPkgs and by getValidPkg.
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_wechat_paycode;
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_wechat_paycode;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public String getValidPkg() {
        return "com.tencent.mm";
    }

    @Override
    public void handle() {
        super.handle();
        // Below 14 the tool launches directly. The intent names the wxpay channel and this app's
        // package, and gets NEW_TASK before being started through AppPlatformUtils. A missing
        // handler is only logged.
        if (CalvoVoUtils.isLowerOS14()) {
            Intent intent = new Intent(WECHAT_PAYCODE_ACTION);
            intent.putExtra(EXTRA_CHANNEL, WECHAT_CHANNEL);
            intent.putExtra(EXTRA_PKG_NAME, mContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppPlatformUtils.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                DebugLog.d(TAG, "handle", "startActivity: ActivityNotFoundException");
            }
        } else {
            // On 14 and up nothing is launched in this method. The provider is queried and the int
            // in column 0 of the first row is only logged. A null or empty cursor is logged as
            // null.
            Cursor cursor = null;
            try {
                cursor = App.sContext.getContentResolver().query(
                        URI_SYSTEMUI_ENTER_WXPAY, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int state = cursor.getInt(0);
                    DebugLog.d(TAG, "open wechat pay pay state:" + state);
                } else {
                    DebugLog.d(TAG, "open wechat pay cursor is null");
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "handle", e);
            } finally {
                // Closes the cursor on every path, including when the query or getInt throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && isAssistantScreenExist();
    }

    /**
     * 判断智能服务（com.coloros.assistantscreen）是否存在
     *
     * @return Returns {@code true} if assistantScreen is exist
     */
    public boolean isAssistantScreenExist() {
        // This parses as isLowerOS14 || (installed && !light version && !light metadata). Below 14
        // the package checks are skipped and the result is true. On 14 and up, an installed
        // package with version 13.19.0 gives false.
        return CalvoVoUtils.isLowerOS14() || CalvoVoUtils.isAppInstalled(App.sContext,
                "com.coloros.assistantscreen", false) && !isLightAssistantScreenVersion()
                && !isLightAssistantScreenExist();
    }

    /**
     * 标记精简版(轻客户)的智能服务
     *
     * @return Returns {@code true} if the installed assistantScreen is marked as the light version
     */
    public boolean isLightAssistantScreenExist() {
        PackageManager packageManager = App.sContext.getPackageManager();
        ApplicationInfo appInfo;
        boolean state = false;
        try {
            // An absent package (NameNotFoundException) leaves state false, and so does a missing
            // metaData bundle.
            appInfo = packageManager.getApplicationInfo("com.coloros.assistantscreen",
                    PackageManager.GET_META_DATA);
            state = appInfo.metaData != null && appInfo.metaData.getBoolean(ASSISTANT_SCREEN_MATA);
            DebugLog.d(TAG, "assistAntScreen is light = " + state);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "msg = " + e.getMessage());
        }
        return state;
    }

    /**
     * 智能服务无法通过meta_data区分是否是精简版时，通过版本号区分
     *
     * @return boolean Returns {@code true} if the assistantscreen version name starts with 13.19
     */
    public boolean isLightAssistantScreenVersion() {
        PackageManager packageManager = App.sContext.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";

        try {
            packageInfo = packageManager.getPackageInfo("com.coloros.assistantscreen", 0);
            versionName = packageInfo.versionName;
            DebugLog.d(TAG, "versionName = " + versionName);
            // A null or empty versionName returns false, and so does an absent package. For
            // example, "13.19.5" returns true and "13.2" returns false.
            if (!TextUtils.isEmpty(versionName)) {
                return versionName.startsWith("13.19");
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "msg = " + e.getMessage());
        }
        return false;
    }
}
