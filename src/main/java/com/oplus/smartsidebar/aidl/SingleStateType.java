/*
 * Lists the kinds of single-value state change passed between the sidebar's processes, and makes
 * each constant Parcelable so it can be sent in Binder calls such as toUpdateSingleState.
 */
package com.oplus.smartsidebar.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 枚举类，用于维护单值改变的时候传递的状态类型。
 */
public enum SingleStateType implements Parcelable {
    BAR_SHOW_STATE,
    BAR_ANIMATE_STATE,
    BAR_TIPS_SHOW_FOR_FILE_DOCK,
    PANEL_SHOW_STATE,
    FILE_DOCK_SHOW_STATE,
    PANEL_REBUILD_STATE,
    SHOW_SCENE_STATE,
    DEBUG_LOG_SWITCH_CHANGED,
    UI_PROCESS_PRIORITY_STATE,
    HOVER_MODE_CHANGE,
    DEFAULT_THEME_STATE,
    KILL_UI_PROCESS,
    START_CLOUD_SYNC_ACCOUNT_LOGIN,
    HOME_KEY_CLICK,
    MIGRATE_DATA_COMPLETE,
    SLIDE_OUT_MODE_CHANGED,
    ;
    public static final Parcelable.Creator<SingleStateType> CREATOR = new Creator<SingleStateType>() {
        @Override
        public SingleStateType createFromParcel(Parcel parcel) {
            // Constants are sent by name, so both processes must share the same names. An unknown
            // name makes valueOf throw IllegalArgumentException, and a null string makes it throw
            // NullPointerException.
            return SingleStateType.valueOf(parcel.readString());
        }

        @Override
        public SingleStateType[] newArray(int i) {
            return new SingleStateType[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name());
    }
}
