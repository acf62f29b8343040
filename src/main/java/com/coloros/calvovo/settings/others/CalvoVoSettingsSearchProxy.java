/*
 * Supplies the settings-search entry for the sidebar settings screen. It provides the action and
 * class a search hit opens, whether the entry is indexed, the two title resources, the preference
 * XML and icon, and a map of which preference keys are searchable. getKeyMap reads the toggle
 * state again on every call. When the toggle is off, every listed key is hidden. When it is on,
 * each key's visibility comes from the build and feature flags.
 */
package com.coloros.calvovo.settings.others;

import android.content.Context;

import com.coloros.common.settings.search.AbsSettingsSearchProxy;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;

import java.util.HashMap;
import java.util.Map;

import inputarea.InputAreaManager;
import searchdata.SearchResData;

/**
 * 搜索代理类
 */
public class CalvoVoSettingsSearchProxy extends AbsSettingsSearchProxy {
    public final static String TARGET_ACTION = "oppo.intent.action.CALVOVO";
    public final static String OPLUS_TARGET_ACTION = "oplus.intent.action.CALVOVO";

    private final String mTargetAction;
    private final String mTargetClassName;

    /**
     * Both values are stored as given and returned unchanged by getTargetAction and
     * getTargetClass; the two public action constants are values a caller may pass here.
     */
    public CalvoVoSettingsSearchProxy(final String targetAction, final String targetClassName) {
        mTargetAction = targetAction;
        mTargetClassName = targetClassName;
    }

    @Override
    public String getTargetAction() {
        return mTargetAction;
    }

    @Override
    public String getTargetClass() {
        return mTargetClassName;
    }

    @Override
    public boolean isEnable(final Context context) {
        // The context is ignored, so indexing depends only on a static feature flag.
        return CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT;
    }

    @Override
    public int[] getScreenTitle() {
        // The first title depends on the OS version: version 23 picks special_function_title, and
        // version 22 or lower picks coloros_ep_quick_tools.
        return new int[]{
                CalvoVoUtils.getOsVersion() > 22 ?
                        R.string.special_function_title : R.string.coloros_ep_quick_tools,
                R.string.coloros_ep_settings_title
        };
    }

    @Override
    public SearchResData getResData(final int id) {
        // The search id is passed through unchanged, and the third argument is always null.
        return new SearchResData(id, R.xml.fragment_calvovo_settings, null, R.drawable.settings_smart_sidebar_ic);
    }

    @Override
    public Map<String, Boolean> getKeyMap(final Context context) {
        Map<String, Boolean> map = new HashMap<>();
        // 开关关闭时隐藏所有设置项
        final boolean isToggleOn = CalvoVoSettingsValueProxy.getToggleState(context) == 1;
        if (!isToggleOn) {
            map.put("key_alpha", false);
            map.put("key_float_category", false);
            map.put("key_permanent", false);
            map.put("key_panel_category", false);
            map.put("key_dynamic", false);
            map.put("key_dynamic_ext", false);
            map.put("key_com_oplus_calvovo_smartbar_recent", false);
            map.put("key_concise", false);
        } else {
            map.put("key_alpha", true);
            map.put("key_float_category", true);
            // Even with the toggle on, key_permanent follows input-area support.
            if (!InputAreaManager.isPermanentSupported()) {
                map.put("key_permanent", false);
            } else {
                map.put("key_permanent", true);
            }
            // 快捷键设置
            map.put("key_panel_category", true);
            if (!CommonFeatureOption.sIsVersionExp) {
                map.put("key_com_oplus_calvovo_smartbar_recent", true);
            } else {
                // 海外版本隐藏多任务
                map.put("key_com_oplus_calvovo_smartbar_recent", false);
            }
            // Without scene-switch support both dynamic keys are hidden; with it, exactly one of
            // key_dynamic and key_dynamic_ext is shown, chosen by sIsVersionExp.
            if (!CommonFeatureOption.sIsSceneSwitchSupport) {
                map.put("key_dynamic", false);
                map.put("key_dynamic_ext", false);
            } else {
                if (!CommonFeatureOption.sIsVersionExp) {
                    map.put("key_dynamic", true);
                    map.put("key_dynamic_ext", false);
                } else {
                    // 海外版本隐藏动态模式
                    map.put("key_dynamic", false);
                    map.put("key_dynamic_ext", true);
                }
            }

            map.put("key_concise", true);
        }
        // Both branches put the same eight keys, so the map always lists each of them, as either
        // true or false.
        return map;
    }
}
