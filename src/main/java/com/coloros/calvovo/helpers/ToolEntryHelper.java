/*
 * Holds the tool entries in a map keyed by alias: a fixed set of locally built tools is added on
 * init, and online entries are later swapped in from OnlineEntryBean data. Callers find a tool by
 * alias, or every tool that lists a given package among its dependencies. Since put keys by alias,
 * a tool with a repeated alias replaces the earlier one. destroy calls destroy on each held tool
 * before clearing the map and dropping the instance.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.models.tools.AbsTool;
import com.coloros.calvovo.models.tools.AlipayPayCodeTool;
import com.coloros.calvovo.models.tools.AlipayScanTool;
import com.coloros.calvovo.models.tools.BreenoScreenIdentifyTool;
import com.coloros.calvovo.models.tools.GlobalTranslationTool;
import com.coloros.calvovo.models.tools.GoogleLensTool;
import com.coloros.calvovo.models.tools.OnlineTool;
import com.coloros.calvovo.models.tools.QuickNotesTool;
import com.coloros.calvovo.models.tools.ScreenRecordTool;
import com.coloros.calvovo.models.tools.ScreenShotTool;
import com.coloros.calvovo.models.tools.SoundRecordTool;
import com.coloros.calvovo.models.tools.SubtitleSpliceTool;
import com.coloros.calvovo.models.tools.TranslationTool;
import com.coloros.calvovo.models.tools.WechatPayCodeTool;
import com.coloros.calvovo.models.tools.WechatScanTool;
import com.oplus.repository.database.OnlineEntryBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * {@link ToolEntryHelper} is to manager tools.
 */
public class ToolEntryHelper extends AbsHelper {
    private static final String TAG = "ToolEntryHelper";

    private final Map<String, AbsTool> mTools = new HashMap<>();

    private static volatile ToolEntryHelper sInstance;

    public static ToolEntryHelper getInstance() {
        if (sInstance == null) {
            sInstance = HelperManager.getInstance().getHelper(ToolEntryHelper.class);
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        loadTools();
    }

    @Override
    public void destroy() {
        super.destroy();
        mTools.values().forEach(AbsTool::destroy);
        mTools.clear();
        sInstance = null;
    }

    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- mTools -------------------------");
        mTools.values().forEach(tool -> Log.d(TAG, tool.toString()));
    }

    private void loadTools() {
        // Add local implemented tools into list manually
        put(new QuickNotesTool(mContext));
        put(new ScreenRecordTool(mContext));
        put(new ScreenShotTool(mContext));
        put(new AlipayPayCodeTool(mContext));
        put(new AlipayScanTool(mContext));
        put(new WechatPayCodeTool(mContext));
        put(new WechatScanTool(mContext));
        put(new SoundRecordTool(mContext));
        put(new GlobalTranslationTool(mContext));
        put(new BreenoScreenIdentifyTool(mContext));
        put(new GoogleLensTool(mContext));
        put(new SubtitleSpliceTool(mContext));
        put(new TranslationTool(mContext));
    }

    public void updateOnlieEntry(List<OnlineEntryBean> onlineEntryBeans) {
        // Drops every non-empty key starting with "Online#" before adding, so repeated updates
        // replace rather than pile up those entries; the list must not be null, as forEach is
        // called on it.
        mTools.keySet().removeIf(key -> !TextUtils.isEmpty(key) && key.startsWith("Online#"));
        onlineEntryBeans.forEach(bean -> put(new OnlineTool(mContext, bean)));
    }

    private void put(AbsTool tool) {
        mTools.put(tool.getAlias(), tool);
    }

    public AbsTool getToolByAlias(String alias) {
        // Null when no tool has this alias.
        return mTools.get(alias);
    }

    public List<AbsTool> getToolsByPkg(String pkg) {
        // A null or empty package gives null, not an empty list; otherwise the result holds each
        // tool whose getDependentPkgs array contains pkg, and is empty when none does.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        return mTools.values().stream()
                .filter(tool -> Arrays.asList(tool.getDependentPkgs()).contains(pkg))
                .collect(Collectors.toList());
    }

}
