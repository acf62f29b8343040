/*
 * Holds a single process-wide registry of tool entries, keyed by each tool's alias.
 * createAndGetInstance lazily builds the helper, and init(context) then fills the registry with a
 * fixed set of tools. Callers look tools up by alias or by a package they depend on.
 * updateOnlieEntry swaps the online entries in and out without touching the fixed tools. destroy
 * tears every tool down, empties the map and clears the singleton, so the next
 * createAndGetInstance starts fresh.
 */
package com.oplus.view.data.entrybeans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.resident.repository.database.OnlineEntryBean;
import com.oplus.view.data.entrybeans.models.tools.AbsTool;
import com.oplus.view.data.entrybeans.models.tools.AlipayPayCodeTool;
import com.oplus.view.data.entrybeans.models.tools.AlipayScanTool;
import com.oplus.view.data.entrybeans.models.tools.BreenoScreenIdentifyTool;
import com.oplus.view.data.entrybeans.models.tools.GlobalTranslationTool;
import com.oplus.view.data.entrybeans.models.tools.GoogleLensTool;
import com.oplus.view.data.entrybeans.models.tools.OnlineTool;
import com.oplus.view.data.entrybeans.models.tools.QuickNotesTool;
import com.oplus.view.data.entrybeans.models.tools.ScreenRecordTool;
import com.oplus.view.data.entrybeans.models.tools.ScreenShotTool;
import com.oplus.view.data.entrybeans.models.tools.SoundRecordTool;
import com.oplus.view.data.entrybeans.models.tools.SubtitleSpliceTool;
import com.oplus.view.data.entrybeans.models.tools.TranslationTool;
import com.oplus.view.data.entrybeans.models.tools.WechatPayCodeTool;
import com.oplus.view.data.entrybeans.models.tools.WechatScanTool;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ToolEntryHelper extends AbsHelper {
    private static final String TAG = "ToolEntryHelper";

    /**
     * Volatile so the double-checked lock in createAndGetInstance never hands out a half-built
     * helper; destroy sets it back to null.
     */
    private static volatile ToolEntryHelper sInstance;
    /**
     * Alias-to-tool map in a plain HashMap with no locking, so reads and updates must not race
     * with destroy or updateOnlieEntry.
     */
    private final Map<String, AbsTool> mTools;

    public ToolEntryHelper() {
        mTools = new HashMap<>();
    }

    /**
     * Double-checked locking: only the first caller builds the helper, and later calls return that
     * instance until destroy clears it. A fresh instance has an empty map until init runs.
     */
    public static ToolEntryHelper createAndGetInstance() {
        if (sInstance == null) {
            synchronized (ToolEntryHelper.class) {
                if (sInstance == null) {
                    sInstance = new ToolEntryHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Unlike createAndGetInstance, this never creates a helper: it returns null before the first
     * creation and after destroy.
     */
    public static ToolEntryHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * The order matters only if two tools report the same alias, in which case the later put wins.
     */
    private void loadTools() {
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

    /**
     * Keyed by getAlias(), so a tool with an alias already present replaces the old entry rather
     * than adding a second one.
     */
    private void put(AbsTool pTool) {
        mTools.put(pTool.getAlias(), pTool);
    }

    @Override
    public void destroy() {
        super.destroy();
        // If a tool's destroy changes the map, the ConcurrentModificationException is logged and
        // the remaining tools are not destroyed. Even so, finally still empties the map and clears
        // sInstance.
        try {
            mTools.values().forEach(AbsTool::destroy);
        } catch (ConcurrentModificationException exception) {
            DebugLog.e(TAG, exception.getMessage());
        } finally {
            mTools.clear();
            sInstance = null;
        }
    }

    public AbsTool getToolByAlias(String alias) {
        return mTools.get(alias);
    }

    /**
     * Returns null for a null or empty name. Otherwise it returns a new list, possibly empty, of
     * the tools whose getDependentPkgs array contains pkgName. The list order follows HashMap
     * iteration.
     */
    public List<AbsTool> getToolsByPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        return mTools.values().stream().filter(tool -> Arrays.asList(tool.getDependentPkgs()).contains(pkgName))
                .collect(Collectors.toList());
    }

    @Override
    public void init(Context context) {
        // super.init runs first because loadTools hands mContext to every tool it creates.
        super.init(context);
        loadTools();
    }

    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- mTools -------------------------");
        mTools.values().forEach(tool -> Log.d(TAG, tool.toString()));
    }

	public void updateOnlieEntry(List<OnlineEntryBean> beans) {
        // Drops every entry whose alias starts with "Online#" and keeps the fixed tools. It then
        // adds one OnlineTool per bean, so beans must not be null.
        mTools.keySet().removeIf(alias -> !TextUtils.isEmpty(alias) && alias.startsWith("Online#"));
        beans.forEach(bean -> put(new OnlineTool(mContext, bean)));
    }
}
