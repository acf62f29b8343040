/*
 * Base type for one settings page exposed to search. Subclasses supply the launch action and
 * activity, per-key switch states and a page descriptor. isAvailable defaults to true, and
 * getTitleRes picks a title from an OS check.
 */
package calvovo.settings;

import app.res.StringIds;

import android.content.Context;

import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.Map;

/**
 * 设置搜索项的抽象基类
 */
public abstract class SearchEntry {
    public abstract String getAction();
    public abstract String getActivityName();
    public abstract Map<String, Boolean> getSwitchStates(Context context, boolean isEnable);

    public abstract PageDescriptor getPageInfo(int index);

    public abstract int[] getTitleResIds();
    public int getTitleRes() {
        return CalvoVoUtils.is14P1andUpper() ? StringIds.auxiliary_functions : StringIds.special_function_title;
    }

    public boolean isAvailable(Context context) {
        return true;
    }
}
