/*
 * Holds the registry of sidebar tools keyed by alias, filled when init runs loadTools and later
 * changed by updateOnlieEntry, which replaces the online tools. Which built-in tools are
 * registered depends on RealmeUtils.isRealmeBrand and CommonFeatureOption.sIsVersionExp. Callers
 * look tools up by alias or by dependent package, or ask whether an online tool repeats a local
 * one. destroy calls destroy on every tool, empties the map and nulls the singleton, so
 * createAndGetInstance then builds a fresh helper.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.helpers.AbsHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.RealmeUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AIGraffitiNotesTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AbsTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AiSummaryTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AlipayPayCodeTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AlipayScanTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.BreenoScreenIdentifyTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.CleanStorageTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.GTModelTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.GlobalTranslationTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.GoogleLensTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.LivestreamAssistantTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.MusicMssPanelTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.OmojiTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.OnlineTool;
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.QuickNotesTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.ReadArticleTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.RecognizeBgMusicTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.ScreenRecordAreaTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.ScreenRecordTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.ScreenShotAreaTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.ScreenShotTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.SoundRecordTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.SubtitleSpliceTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.TranslationTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.VoiceToTextTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.WechatPayCodeTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.WechatScanTool;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tool loader.
 */
public class ToolEntryHelper extends AbsHelper {
    private static final String TAG = "ToolEntryHelper";
    private static volatile ToolEntryHelper sInstance;

    /**
     * Keyed by each tool's getAlias; a later put with the same alias replaces the earlier tool.
     */
    private final Map<String, AbsTool> mTools = new HashMap<>();

    /**
     * Double-checked locking over the volatile sInstance; the same instance comes back until
     * destroy clears it.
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

    public static ToolEntryHelper getActiveInstance() {
        return sInstance;
    }

    /**
     * Seventeen tools are always registered. The two after the isRealmeBrand check are added only
     * on that brand. When sIsVersionExp is false, four more are added; otherwise GoogleLensTool
     * and AiSummaryTool are added instead.
     */
    private void loadTools() {
        put(new QuickNotesTool(mContext));
        put(new ScreenRecordTool(mContext));
        put(new ScreenRecordAreaTool(mContext));
        put(new ScreenShotTool(mContext));
        put(new ScreenShotAreaTool(mContext));

        put(new AlipayPayCodeTool(mContext));
        put(new AlipayScanTool(mContext));
        put(new WechatPayCodeTool(mContext));
        put(new WechatScanTool(mContext));

        put(new SoundRecordTool(mContext));
        put(new VoiceToTextTool(mContext));

        put(new GlobalTranslationTool(mContext));
        put(new BreenoScreenIdentifyTool(mContext));
        put(new TranslationTool(mContext));
        put(new ReadArticleTool(mContext));
        put(new CleanStorageTool(mContext));
        put(new GTModelTool(mContext));

        if (RealmeUtils.isRealmeBrand()) {
            put(new AIGraffitiNotesTool(mContext));
            put(new SubtitleSpliceTool(mContext));
        }

        if (!CommonFeatureOption.sIsVersionExp) {
            put(new RecognizeBgMusicTool(mContext));
            put(new OmojiTool(mContext));
            put(new MusicMssPanelTool(mContext));
            put(new LivestreamAssistantTool(mContext));
        } else {
            put(new GoogleLensTool(mContext));
            put(new AiSummaryTool(mContext));
        }
    }

    /**
     * The alias is the map key, so a tool sharing an alias with one already stored replaces it.
     */
    private void put(AbsTool tool) {
        mTools.put(tool.getAlias(), tool);
    }

    @Override
    public void destroy() {
        super.destroy();
        // A ConcurrentModificationException while destroying tools is only logged; the finally
        // block clears the map and the singleton even when a tool's destroy throws something else,
        // which still propagates.
        try {
            mTools.values().forEach(AbsTool::destroy);
        } catch (ConcurrentModificationException e) {
            DebugLog.e(TAG, e.getMessage());
        } finally {
            mTools.clear();
            sInstance = null;
        }
    }

    /**
     * The online tools of the list take the place of the previous ones; the built-in tools stay.
     */
    public void updateOnlieEntry(List<OnlineEntryBean> beans) {
        // Removes every alias starting with ONLINE_PREFIX, then adds one OnlineTool per bean. An
        // empty list just removes all online tools, and beans sharing an alias leave only the last
        // one.
        mTools.keySet().removeIf(alias -> !TextUtils.isEmpty(alias) && alias.startsWith(OnlineTool.ONLINE_PREFIX));
        beans.forEach(bean -> put(new OnlineTool(mContext, bean)));
    }

    public AbsTool getToolByAlias(String alias) {
        return mTools.get(alias);
    }

    /**
     * Whether a local tool already covers the online tool: same alias name (without the online
     * prefix) or the same label. Such an online tool is hidden so the entry is not offered twice.
     */
    public boolean isOnLineToolExist(OnlineTool onlineTool) {
        if (onlineTool == null) {
            return false;
        }
        String alias = onlineTool.getAlias();
        // An alias made of ONLINE_PREFIX followed by x is compared with local aliases as x; an
        // alias without the prefix is compared unchanged.
        String localAlias = alias.startsWith(OnlineTool.ONLINE_PREFIX)
                ? alias.substring(OnlineTool.ONLINE_PREFIX.length()) : alias;
        String label = onlineTool.getLabel();
        // Other online tools are skipped, so only built-in tools can match. The label test is
        // skipped for an empty label, and a tool whose getLabel throws is logged and passed over
        // for that test only.
        for (AbsTool tool : mTools.values()) {
            if (tool instanceof OnlineTool) {
                continue;
            }
            if (TextUtils.equals(tool.getAlias(), localAlias)) {
                return true;
            }
            try {
                if (!TextUtils.isEmpty(label) && TextUtils.equals(tool.getLabel(), label)) {
                    return true;
                }
            } catch (RuntimeException e) {
                DebugLog.e(TAG, "isOnLineToolExist label " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Get tools that depend on the given package.
     *
     * @param pkg target package
     * @return matching tools, or null if pkg is empty
     */
    public List<AbsTool> getToolsByPkg(String pkg) {
        // Keeps tools whose getDependentPkgs array contains pkg exactly. The result is an empty
        // list when none match and null when pkg is empty.
        return TextUtils.isEmpty(pkg) ? null : mTools.values().stream()
                .filter(absTool -> Arrays.asList(absTool.getDependentPkgs()).contains(pkg))
                .collect(Collectors.toList());
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Each init call runs loadTools again, which replaces existing tools with new ones by
        // alias.
        loadTools();
    }

    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- mTools -------------------------");
        // Each tool is logged with Log.d, not behind the DebugLog.isDebuggable check used
        // elsewhere.
        mTools.values().forEach(it -> Log.d(TAG, it.toString()));
    }
}
