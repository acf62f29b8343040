/*
 * Keeps the sidebar's tool entries in step with the tool catalogue, installed packages and a
 * server-supplied list of online tools. initInstance must run before getInstance returns anything,
 * and destroy clears the list and drops the instance. preload loads default aliases from an XML
 * resource into mToolList, then turns each resolvable tool into an EntryBean through the private
 * add. That method fills hidden, displayed and recommendation fields before calling the inherited
 * add(bean). updateOnlineTool swaps out every "Online#" entry and rebuilds the two online maps,
 * which the package callbacks then use to add, relabel or drop entries under the inherited mLock.
 */
package com.coloros.calvovo.helpers.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.ProtectAppHelper;
import com.coloros.calvovo.helpers.ToolEntryHelper;
import com.coloros.calvovo.models.beans.EntryBean;
import com.coloros.calvovo.models.tools.AbsTool;
import com.coloros.calvovo.models.tools.OnlineTool;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFileUtil;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl;
import com.oplus.models.dataHandlerImpls.UserListDataHandlerImpl;
import com.oplus.repository.a.a_2;
import com.oplus.repository.database.OnlineEntryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolProxy extends DataProxy<EntryBean> {
    private static final String TAG = "ToolProxy";
    private static volatile ToolProxy sInstance = null;
    /**
     * Aliases allowed to become entries: the defaults from XML plus "Online#" + aliasName for each
     * online tool. notifyAppUpdatedChange only re-adds tools whose alias is listed here.
     */
    private final List<String> mToolList =new ArrayList<>();

    /**
     * Keys are the "Online#" aliases of recommended online tools, in server-list order. A value
     * stays null until a bean for that alias is added, and goes back to null when it is removed,
     * so the key outlives its bean.
     */
    private final Map mRecomOnlineToolMap = new LinkedHashMap();

    //the first key is packageName, the Set of value is the tool's Alias
    private final Map<String, Set<String>> mOnLineToolMap = new HashMap<>();

    /**
     * Returns null until initInstance has run, and again after destroy, so callers must check the
     * result.
     */
    public static ToolProxy getInstance() {
        if (null == sInstance && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "ToolProxy sInstance has  not init");
        }
        return sInstance;
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance.
     */
    public static ToolProxy initInstance() {
        if (null == sInstance) {
            synchronized (ToolProxy.class) {
                if (null == sInstance) {
                    sInstance = new ToolProxy();
                }
            }
        }
        return sInstance;
    }

    private static void release() {
        sInstance = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        mToolList.clear();
        // Nulls the singleton after clearing state, so a later initInstance builds a fresh proxy.
        release();
    }

    @Override
    public void preload() {
        super.preload();
        // mToolList must be filled before the loop below, which turns each alias into an entry.
        CalvoVoFileUtil.getInstance().loadDefaultEntry(mContext, mToolList, R.xml.coloros_ep_entry_tools);
        if (null == ToolEntryHelper.getInstance()) {
            DebugLog.w(TAG, "preload ToolEntryHelper has been detroyed");
            return;
        }
        synchronized (mLock) {
            mToolList.forEach(toolName -> {
                DebugLog.d(TAG, "preload() toolName = " + toolName);
                // getToolByAlias can return null for an unknown alias. The private add ignores
                // null and unavailable tools, so mToolList may hold aliases that have no entry.
                add(ToolEntryHelper.getInstance().getToolByAlias(toolName));
            });
            a_2.b_4.c();
        }
    }

    public void updateOnlineTool(List<OnlineEntryBean> updateOnlineTool) {
        if (updateOnlineTool == null) {
            DebugLog.w(TAG, "list is null");
            return;
        }

        if (null == ToolEntryHelper.getInstance()) {
            DebugLog.w(TAG, "updateOnlineTool ToolEntryHelper has been detroyed");
            return;
        }

        DebugLog.d(TAG, "updateOnlineTool  updateOnlineTool= " + updateOnlineTool.toString());
        synchronized (mLock) {
            try {
                // All old online aliases and entries are dropped first, so tools the server no
                // longer sends disappear. Aliases without the prefix are untouched.
                mToolList.removeIf(alias ->
                    !TextUtils.isEmpty(alias) && alias.startsWith("Online#"));
                mData.removeIf(bean ->
                    !TextUtils.isEmpty(bean.getAlias()) && bean.getAlias().startsWith("Online#"));
                // Works on a snapshot, so the helper and the loop below see the same list even if
                // the caller's list changes.
                List<OnlineEntryBean> onlineToolsCopy = new ArrayList(updateOnlineTool);
                ToolEntryHelper.getInstance().updateOnlieEntry(onlineToolsCopy);
                mRecomOnlineToolMap.clear();
                mOnLineToolMap.clear();
                onlineToolsCopy.forEach(bean -> {
                    cacheOnlieDependPackgs(bean, mOnLineToolMap);
                    // Example: aliasName "scan" gives key "Online#scan", the same key the helper
                    // resolves and the one stored in mToolList and the recommendation map.
                    String mapKey = "Online#" + bean.getAliasName();
                    AbsTool tool = ToolEntryHelper.getInstance().getToolByAlias(mapKey);
                    if (!mToolList.contains(mapKey)) {
                        mToolList.add(mapKey);
                    }
                    if (tool instanceof OnlineTool) {
                        // The null placeholder has to be put before add(tool) below, because
                        // updateRecomOnlineToolListIfNeeded only fills keys that already exist.
                        if (bean.getRecommend()) {
                            mRecomOnlineToolMap.put(mapKey, null);
                        }
                    }
                    add(tool);
                });
            } catch (Exception e) {
                DebugLog.d(TAG, "updateOnlieEntry e=" + e.getMessage());
            }
            DebugLog.d(TAG, "updateOnlieEntry mRecomOnlineToolList=" + mRecomOnlineToolMap.keySet());
        }

        // Runs after the lock is released: user data is reloaded and the user list refreshed so
        // the new online entries show up.
        if (null != UserProxy.getInstance()) {
            UserProxy.getInstance().loadUserData(0);
        }
        UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
    }

    /**
     * Maps each business package to the aliases of online tools that depend on it. The string is
     * split on '|' or '&', so "com.a|com.b&com.c" yields three keys, each getting "Online#" +
     * aliasName. Sets are merged when several tools share a package.
     */
    private void cacheOnlieDependPackgs(OnlineEntryBean bean,  Map<String, Set<String>> map) {
        String pkgs = bean.getBusinessPkgName();
        if (!TextUtils.isEmpty(pkgs)) {
            String[] array = pkgs.split("[|&]");
            Set<String> packgSet = null;
            for (int i = 0; i < array.length; i++) {
                packgSet = map.get(array[i]);
                if (null == packgSet) {
                    packgSet = new HashSet<>();
                }
                packgSet.add("Online#" + bean.getAliasName());
                map.put(array[i], packgSet);
            }
        }
    }

    /**
     * Builds the list under the lock from non-null values only, skipping recommended aliases whose
     * bean is absent and any bean already collected.
     */
    public List<EntryBean> getRecomOnlineToolList() {
        List<EntryBean> result = new ArrayList();
        synchronized (mLock) {
            for (Object value : mRecomOnlineToolMap.values()) {
                if (value instanceof EntryBean) {
                    if (!result.contains(value)) {
                        result.add((EntryBean) value);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Never adds a key; it only fills or clears slots created by updateOnlineTool. With add true
     * the bean is stored, otherwise null is stored and the key kept, so a later re-add restores
     * the recommendation.
     */
    private void updateRecomOnlineToolListIfNeeded(EntryBean entryBean, Boolean add) {
        boolean needUpdateRecomOnlineToolList =
            entryBean != null && null != entryBean.getAlias() &&
                entryBean.getAlias().startsWith("Online#");
        if (needUpdateRecomOnlineToolList && mRecomOnlineToolMap.containsKey(entryBean.getAlias())) {
            mRecomOnlineToolMap.put(entryBean.getAlias(), add ? entryBean : null);
        }
    }

    /**
     * Linear scan under mLock; returns the first entry with an equal alias, or null. Callers
     * already holding mLock can call it, because Java monitors are reentrant.
     */
    public EntryBean getBean(String alias) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getBean", "alias = " + CalvoVoUtils.formatPkgName(alias));
        }
        synchronized (mLock) {
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.equals(mData.get(i).getAlias(), alias)) {
                    return mData.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns false for a null or unavailable tool. Otherwise it returns true when the inherited
     * add(bean) succeeds or when an existing entry's label was refreshed.
     */
    private boolean add(AbsTool tool) {
        boolean updateLabel = false;
        if (tool == null) {
            DebugLog.d(TAG, "add() tool = null");
            return false;
        }
        if (!tool.isToolAvailable()) {
            DebugLog.d(TAG, "add() tool is disable:  " + tool.getLabel());
            return false;
        } else {
            EntryBean bean = EntryBean.Factory.createToolBean(tool);
            if (null != ProtectAppHelper.getInstance()) {
                // Hidden state comes from the tool's valid package. If the protect helper is gone,
                // the bean keeps its default.
                bean.setHidden(ProtectAppHelper.getInstance().isHidden(tool.getValidPkg(), false));
            } else {
                DebugLog.w(TAG, "add ProtectAppHelper has been destroyed");
            }
            // Displayed is false unless UserProxy exists and reports the alias as displayed.
            bean.setDisplayed(
                (null != UserProxy.getInstance()) && UserProxy.getInstance().isDisplayed(tool.getAlias(), false)
            );
            bean.setZoomWindow(false);
            tool.setZoomWindow(false);
            bean.setCategory(tool.getCategory());
            // Links bean and tool both ways, so each can reach the other later.
            bean.setHook(tool);
            tool.setBean(bean);
            /*eg: add icon link*/
            if (tool instanceof OnlineTool) {
                OnlineTool onLineTool = (OnlineTool) tool;
                bean.setIconLink(onLineTool.getPictureLink());
                bean.setRecommendOrder(onLineTool.getRecommendOrder());
            }
            // Called with the new bean before the inherited add, so a recommended online tool's
            // slot points at this bean.
            updateRecomOnlineToolListIfNeeded(bean, true);
            // If an entry with this alias already exists with a non-empty, different label, its
            // label and icon are updated in place. The cached image is dropped so it is redrawn.
            if(tool.isLabelChangeEnable()) {
                EntryBean be = getBean(tool.getAlias());
                if (be != null && !be.getLabel().isEmpty() &&
                        !be.getLabel().equals(bean.getLabel())) {
                    DebugLog.d(TAG, "add() updateLabel " + be.getLabel() + "->" + bean.getLabel());
                    be.setLabel(bean.getLabel());
                    be.setIconRes(bean.getIconRes());
                    ImageDataHandleImpl.INSTANCE.removeImageCache(tool.getAlias());
                    updateLabel = true;
                }
            }
            boolean success = add(bean);
            return success || updateLabel;
        }
    }

    @Override
    public void onPackageAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        // The user list is refreshed only when notifyAppUpdatedChange reports an entry added,
        // relabelled or removed.
        if (notifyAppUpdatedChange(pkg)) {
            DebugLog.d(TAG, "onPackageAdded toUpdateUserDataList:" + CalvoVoUtils.formatPkgName(pkg));
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
        }
    }

    @Override
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        if (notifyAppUpdatedChange(pkg)) {
            DebugLog.d(TAG, "onPackageUpdated toUpdateUserDataList:" + CalvoVoUtils.formatPkgName(pkg));
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (mLock) {
            // An entry goes when its own package equals pkg, or when pkg is a business package of
            // the online tool it belongs to. Example: with "com.b"→{"Online#scan"}, removing com.b
            // drops Online#scan even though its package differs. Each removal also clears user
            // data, the image cache and the recommendation slot.
            mData.removeIf(bean -> {
                String alias = bean.getAlias();
                boolean needUpdate =
                    ((pkg != null) && pkg.equals(bean.getPkg()))
                    || ((mOnLineToolMap.get(pkg) != null)
                        && mOnLineToolMap.get(pkg).contains(alias));
                if (needUpdate) {
                    if (null != UserProxy.getInstance()) {
                        UserProxy.getInstance().remove(bean);
                    }
                    if (null != alias) {
                        ImageDataHandleImpl.INSTANCE.removeImageCache(alias);
                    }
                    updateRecomOnlineToolListIfNeeded(bean, false);
                    UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList();
                }
                return needUpdate;
            });
        }
    }

    /**
     * Handles the tools of a package plus online tools that depend on it. Available, listed tools
     * are re-added; for an unavailable tool, the first matching entry is removed. Returns whether
     * anything changed.
     */
    private boolean notifyAppUpdatedChange(String packageName) {
        boolean isSomeUpdate = false;
        synchronized (mLock) {
            boolean isAdd = false;
            if (null == ToolEntryHelper.getInstance()) {
                DebugLog.w(TAG, "notifyAppUpdatedChange ToolEntryHelper has been detroyed");
                return false;
            }
            List<AbsTool> tools = ToolEntryHelper.getInstance().getToolsByPkg(packageName);
            if (null == tools) {
                DebugLog.d(TAG, "notifyAppUpdatedChange() tool is null");
                return false;
            } else {
                // Online tools that depend on this package are appended, skipping ones already
                // present, so they are re-checked along with the package's own tools.
                if (mOnLineToolMap.keySet().contains(packageName)) {
                    Set<String> pkgSet = mOnLineToolMap.get(packageName);
                    if (null != pkgSet) {
                        for (String s : pkgSet) {
                            AbsTool tool = ToolEntryHelper.getInstance().getToolByAlias(s);
                            if (null != tool && !tools.contains(tool)) {
                                tools.add(tool);
                            }
                        }
                    }
                }
                for (AbsTool tool : tools) {
                    if (tool.isToolAvailable()) {
                        if (mToolList.contains(tool.getAlias())) {
                            // The label is refreshed before add, so add's label comparison sees
                            // the new text; the result is only logged.
                            boolean isNameUpdate = tool.updateLabelIfNeeded();
                            isAdd = add(tool);
                            if (isAdd) {
                                isSomeUpdate = true;
                            }
                            DebugLog.d(TAG, "to add tool:" + isSomeUpdate + " " + tool.getAlias()
                                + "  isNameUpdate:" + isNameUpdate);
                        } else {
                            DebugLog.d(TAG, "Tool is not included in list.");
                        }
                    } else {
                        EntryBean needRemoveBean = null;
                        // Only the first match is taken. Removal waits until after the loop
                        // because removing from mData while iterating it would throw
                        // ConcurrentModificationException.
                        for (EntryBean bean : mData) {
                            if (!tool.getAlias().equals(bean.getAlias())) {
                                continue;
                            }
                            if (null != UserProxy.getInstance()) {
                                UserProxy.getInstance().remove(bean);
                            }
                            // The recommendation slot is cleared only when this alias is an online
                            // tool tied to the changed package.
                            Set<String> set = mOnLineToolMap.get(packageName);
                            if ((set != null) && set.contains(tool.getAlias())) {
                                updateRecomOnlineToolListIfNeeded(bean, false);
                                DebugLog.d(TAG, "to remove recomOnlineTool:" + bean.getAlias());
                            }
                            needRemoveBean = bean;
                            DebugLog.d(TAG, "to remove tool:" + bean.getAlias());
                            break;
                        }

                        if (null != needRemoveBean) {
                            mData.remove(needRemoveBean);
                            ImageDataHandleImpl.INSTANCE.removeImageCache(needRemoveBean.getAlias());
                            isSomeUpdate = true;
                        }
                    }
                }
                return isSomeUpdate;
            }
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        if (null == ProtectAppHelper.getInstance()) {
            DebugLog.w(TAG, "onProtectListUpdate ProtectAppHelper has been destroyed");
            return;
        }
        synchronized (mLock) {
            // Recomputes hidden for each entry from its own package, changing only those whose
            // state differs.
            mData.forEach(bean -> {
                boolean isHidden = ProtectAppHelper.getInstance().isHidden(bean.getPkg(), false);
                if (bean.isHidden() != isHidden) {
                    bean.setHidden(isHidden);
                }
            });
        }
    }

    /**
     * Appends the aliases in order without removing duplicates; it does not create entries.
     */
    public void setToolList(List<String> toolList) {
        for(String tool : toolList) {
            mToolList.add(tool);
        }
    }
}
