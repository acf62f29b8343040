/*
 * Reports a daily snapshot of sidebar settings through StatisticsHelper each time onStatistic is
 * called. Settings are read through CalvoVoSettingsValueProxy, and 0–100 seek-bar values are
 * sorted into three inclusive buckets before they are reported. Float-bar direction, size,
 * position and transparency are reported only when the slide gesture value is not 1. The file
 * count and used space of a folder, the dual-column flag and a resident user-data count are
 * reported afterwards in every case.
 */
package com.coloros.calvovo.utils;

import android.content.Context;

import com.coloros.common.statistic.AbsDailyStatisticProxy;
import com.oplus.smartsidebar.panelview.privivex.util.FileUtilKt;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;
import com.oplus.smartsidebar.settings.widgets.SeekBarPreference;
import com.oplus.smartsidebar.utils.FloatBarUtil;

import java.io.File;

import android.util.Range;

import kotlin.collections.ArraysKt;

/**
 * 每日上报
 */
public class CalvoVoDailyStatisticsProxy extends AbsDailyStatisticProxy {
    private static final String TAG = "CalvoVoDailyStatisticsProxy";
    /**
     * Range.contains includes both ends, so these three ranges split 0–100 into thirds with no
     * overlap. A value outside 0–100 matches none of them, and no event is sent.
     */
    private static final Range<Integer> SEEK_BAR_START = new Range<>(0, 33);
    private static final Range<Integer> SEEK_BAR_MIDDLE = new Range<>(34, 66);
    private static final Range<Integer> SEEK_BAR_END = new Range<>(67, 100);

    private void onFloatBarDirection(Context context, boolean isShowFloatBar) {
        // Reports "left" or "right" from the stored side flag.
        if (CalvoVoSettingsValueProxy.getFloatBarIsLeft(context)) {
            StatisticsHelper.onSettingsStaticEvent(
                    "float_bar_direction", "left");
        } else {
            StatisticsHelper.onSettingsStaticEvent(
                    "float_bar_direction", "right");
        }
    }

    private void onFloatBarPositionEvent() {
        // Buckets the position progress: 0–33 reports top, 34–66 middle and 67–100 bottom. For
        // example, 50 reports middle.
        int seekBarProgress = FloatBarUtil.getFloatBarSeekProgressOfPosition();
        if (SEEK_BAR_START.contains(seekBarProgress)) {
            StatisticsHelper.onSettingsStaticEvent("float_bar_position",
                    "top");
        } else if (SEEK_BAR_MIDDLE.contains(seekBarProgress)) {
            StatisticsHelper.onSettingsStaticEvent("float_bar_position",
                    "middle");
        } else if (SEEK_BAR_END.contains(seekBarProgress)) {
            StatisticsHelper.onSettingsStaticEvent("float_bar_position",
                    "bottom");
        }
    }

    private void onFloatBarSizeEvent(Context context, boolean isShowFloatBar) {
        // The size setting uses the same buckets: 20 reports small, 50 normal and 90 big.
        int floatBarSize = CalvoVoSettingsValueProxy.getFloatBarSize(context);
        if (SEEK_BAR_START.contains(floatBarSize)) {
            StatisticsHelper.onSettingsStaticEvent("float_bar_size",
                    "small");
        } else if (SEEK_BAR_MIDDLE.contains(floatBarSize)) {
            StatisticsHelper.onSettingsStaticEvent("float_bar_size",
                    "normal");
        } else if (SEEK_BAR_END.contains(floatBarSize)) {
            StatisticsHelper.onSettingsStaticEvent("float_bar_size",
                    "big");
        }
    }

    @Override
    public void onStatistic(Context context) {
        StatisticsHelper.onSettingsStaticEvent("edge_panel_toggle",
                CalvoVoSettingsValueProxy.getToggleState(context));

        StatisticsHelper.onSettingsStaticEvent("recent_app",
                CalvoVoSettingsValueProxy.getOverlayShowRecent(context));

        int preValue = CalvoVoSettingsValueProxy.getOverlayShowConcise(context);
        // A value of 1 becomes 0 and every other value becomes 1, so show_name is reported as the
        // inverse of the concise setting.
        preValue = preValue == 1 ? 0 : 1;
        StatisticsHelper.onSettingsStaticEvent("show_name", preValue);

        int switchStatus = CalvoVoSettingsValueProxy.getRecommendedStatus(context);
        StatisticsHelper.onSettingsStaticEvent("personalized_function", switchStatus);

        int gestureEnable = CalvoVoSettingsValueProxy.getSystemUiSlideGestureEnable(context);
        // Care the dependencies.
        if (gestureEnable == 1) {
            StatisticsHelper.onSettingsStaticEvent("gesture", gestureEnable);
        } else {
            int permanentEnable = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context);
            StatisticsHelper.onSettingsStaticEvent("permanent", permanentEnable);

            boolean isShowFloatBar = permanentEnable == 1;
            onFloatBarDirection(context, isShowFloatBar);
            onFloatBarSizeEvent(context, isShowFloatBar);
            onFloatBarPositionEvent();

            int floatBarAlpha = CalvoVoSettingsValueProxy.getFloatBarAlpha(context);
            // Finds the alpha's index among the seek bar's section values and adds 10. For
            // example, index 2 reports 12, and an alpha missing from the list gives index -1,
            // which reports 9.
            int floatBarTransparency = ArraysKt.indexOf(SeekBarPreference.getSectionValues(), floatBarAlpha);
            StatisticsHelper.onSettingsStaticEvent("float_bar_transparency", floatBarTransparency + 10);
        }

        // Counts the files in the folder and measures its used space, reporting both as strings in
        // one event.
        File dir = new File(FileUtilKt.getPriviVexDirPath());
        int filesNumber = FileUtilKt.getFilesNumber(dir);
        String fileSize = FileUtilKt.getCurrentUsedSpaceForFolder(dir);
        StatisticsHelper.onPriviVexFilesData(String.valueOf(filesNumber), fileSize);
        StatisticsHelper.onSettingsStaticEvent("dual_column_style",
                CalvoVoSettingsValueProxy.isPanelDualColumnStyle(context) ? 1 : 0);

        // A failure while reading the user-data size is only logged. All earlier events have
        // already been sent by this point.
        try {
            StatisticsHelper.onReportOverlayUserdataNum(
                    ResidentDataManager.INSTANCE.getUiHandler().getUserDataSize());
        } catch (Exception e) {
            DebugLog.e(TAG, "getUserDataSize", e);
        }
    }
}
