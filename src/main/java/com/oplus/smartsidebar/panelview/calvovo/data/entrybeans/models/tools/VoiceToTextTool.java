/*
 * Defines a tool entry that starts a foreground service in one fixed package through a fixed
 * action. The display name and icon depend on the OS level reported by CalvoVoUtils. The name also
 * depends on the export build flag and on a metadata version read from that package. Availability
 * adds export-build conditions on top of the AbsTool check.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.content.Intent;

import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoUtils;

public class VoiceToTextTool extends AbsTool {
    private static final String SUBTITLE_ALIAS = "voice_to_text";
    private static final String SUBTITLE_PACKAGE = "com.coloros.accessibilityassistant";
    private static final String SUBTITLE_ACTION = "action.oplus.accessibilityassistant.subtitle.video";
    private static final String SUPPORT_SUBTITLE = "support_subtitle";
    private static final String SUPPORT_AI_VOICE_SCRIBE = "support_ai_voiceScribe";

    public VoiceToTextTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SUBTITLE_ALIAS;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getNameRes() {
        // Export builds always get the ai_voicescribe name. A non-export build gets it only on
        // 15.1 and up, and only when the package's support_ai_voiceScribe metadata version is
        // exactly 1. For example, a non-export build on 15.1 with version 0 falls through to the
        // OS-based choice below.
        if (!CommonFeatureOption.sIsVersionExp && (!CalvoVoUtils.is15P1andUpper()
                || CalvoVoUtils.getMetaDataVersionByPackage(
                "com.coloros.accessibilityassistant", SUPPORT_AI_VOICE_SCRIBE) != 1)) {
            // The OS-based choice follows the same order as the icon: 15 and up picks smart_voice,
            // anything else not below 14 picks voice_to_text, and below 14 picks
            // subtitle_transfer.
            return CalvoVoUtils.is15andUpper() ? StringIds.coloros_ep_tool_smart_voice
                    : !CalvoVoUtils.isLowerOS14() ? StringIds.coloros_ep_tool_voice_to_text :
                            StringIds.coloros_ep_tool_subtitle_transfer;
        }
        return StringIds.coloros_ep_tool_ai_voicescribe;
    }

    @Override
    public int getIconRes() {
        return CalvoVoUtils.is15andUpper() ? DrawableIds.coloros_ep_tool_smart_voice
                : !CalvoVoUtils.isLowerOS14() ? DrawableIds.coloros_ep_tool_voice_to_text :
                        DrawableIds.coloros_ep_tool_subtitle_transfer;
    }

    @Override
    public String[] getPkgs() {
        String[] result =
            new String[]{SUBTITLE_PACKAGE};
        return result;
    }

    @Override
    public void handle() {
        super.handle();
        try {
            Intent intent = new Intent();
            // The intent is routed by mValidPkg, inherited from AbsTool, together with the fixed
            // action, and is started as a foreground service. Any exception is only logged.
            intent.setPackage(mValidPkg);
            intent.setAction(SUBTITLE_ACTION);
            mContext.startForegroundService(intent);
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startActivity", e);
        }

    }

    @Override
    public boolean isToolAvailable() {
        // Non-export builds need only the base check. Export builds also need the export
        // smart-voice flag and the support_subtitle metadata on the package.
        return super.isToolAvailable() && (!CommonFeatureOption.sIsVersionExp || (
                CalvoVoFeatureOption.IS_EXPORT_SMART_VOICE_SUPPORT && CalvoVoUtils.isMetaDataSupportByPackage(
                        SUBTITLE_PACKAGE, SUPPORT_SUBTITLE)));
    }
}
