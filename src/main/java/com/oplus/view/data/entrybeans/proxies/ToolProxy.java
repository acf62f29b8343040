/*
 * Keeps the singleton's list of tool entry beans in step with installed packages, the
 * protected-app list and the online tool table. preload turns each alias in mToolList into an
 * EntryBean through add(AbsTool), then rebuilds the online tools with updateOnlineTool. Later
 * package add, update and remove callbacks re-add, refresh or drop beans, and ask
 * UserListDataHandlerImpl to refresh the user list when anything changed. Online tools carry
 * aliases prefixed "Online#", and mOnLineToolMap links each package they depend on to those
 * aliases so that package events reach them too. mData is read and changed under mLock, and
 * getInstance returns a proxy only between initInstance and destroy.
 */
package com.oplus.view.data.entrybeans.proxies;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl;
import com.oplus.resident.repository.database.AppDatabase;
import com.oplus.resident.repository.database.OnlineEntryBean;
import com.oplus.view.data.entrybeans.ProtectAppHelper;
import com.oplus.view.data.entrybeans.ToolEntryHelper;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;
import com.oplus.view.data.entrybeans.models.tools.AbsTool;
import com.oplus.view.data.entrybeans.models.tools.OnlineTool;
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.view.utils.CalvoVoFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolProxy extends DataProxy<EntryBean> {

    private static final String TAG = "ToolProxy";

    /**
     * Set by initInstance and cleared by destroy through release; volatile so the double-checked
     * lock in initInstance publishes a fully built instance.
     */
    private static volatile ToolProxy sInstance;
    /**
     * Aliases of the tools this proxy may show, filled from the default XML and from online
     * entries; notifyAppUpdatedChange re-adds an available tool only when its alias is here.
     */
    private final List<String> mToolList = new ArrayList<>();
    /**
     * Keys are aliases of recommended online tools in insertion order; the value is the current
     * bean, or null while no bean is present for that alias, which getRecomOnlineToolList skips.
     */
    private final Map mRecomOnlineToolMap = new LinkedHashMap<String, EntryBean>();
    // cache persist the relationships between package and online tool
    private final Map<String, Set<String>> mOnLineToolMap = new HashMap<>();

    /**
     * Builds a fresh bean for an available tool and merges it into mData. Returns true when the
     * inherited add(EntryBean) reports a change or when an existing bean's label or design version
     * was rewritten; a null or unavailable tool changes nothing and returns false.
     */
    private boolean add(AbsTool tool) {
        if (tool == null) {
            DebugLog.d(TAG, "add() tool = null");
            return false;
        }

        boolean isUpdate = false;
        if (tool.isToolAvailable()) {
            EntryBean toolbean = EntryBean.Factory.createToolBean(tool);
            // Without a live ProtectAppHelper the hidden flag keeps whatever value the factory
            // set.
            if (ProtectAppHelper.getActiveInstance() != null){
                toolbean.setHidden(ProtectAppHelper.getActiveInstance().isHidden(tool
                        .getValidPkg(), false));
            } else {
                DebugLog.w(TAG, "add ProtectAppHelper has been destroyed");
            }
            toolbean.setDisplayed(UserProxy.getInstance() != null && UserProxy.getInstance()
                    .isDisplayed(tool.getAlias(), false));

            toolbean.setZoomWindow(false);
            tool.setZoomWindow(false);
            toolbean.setCategory(tool.getCategory());
            toolbean.setDesignVersion(tool.getDesignVersion());

            if (tool instanceof OnlineTool) {
                OnlineTool onlineTool = (OnlineTool) tool;
                toolbean.setIconLink(onlineTool.getPictureLink());
                toolbean.setRecommendOrder(onlineTool.getRecommendOrder());
            }

            // Fills the recommended slot for this alias only if updateOnlineTool reserved one;
            // other aliases are ignored.
            updateRecomOnlineToolListIfNeeded(toolbean, true);

            // The existing bean with the same alias is patched in place, and its cached icon is
            // cleared so the new icon resource is drawn.
            if ((tool.isLabelChangeEnable() || toolbean.getDesignVersion() > 0)) {
                final EntryBean bean = getBean(tool.getAlias());
                if (bean != null) {
                    if (!bean.getLabel().isEmpty() && !bean.getLabel().equals(toolbean.getLabel())) {
                        DebugLog.d(TAG, "add() updateLabel "
                                + bean.getLabel() + "->" + toolbean.getLabel());
                        isUpdate = true;
                        bean.setLabel(toolbean.getLabel());
                        bean.setIconRes(toolbean.getIconRes());
                        ImageDataHandleImpl.INSTANCE.clearIconCache(0, tool.getAlias());
                    }

                    if (bean.getDesignVersion() != toolbean.getDesignVersion()) {
                        DebugLog.d(TAG, "add() updateDesignVersion "
                                + bean.getDesignVersion() + "->" + toolbean.getDesignVersion());
                        isUpdate = true;
                        bean.setDesignVersion(toolbean.getDesignVersion());
                    }
                }
            }

            // The OR keeps a true from the in-place patch even when the inherited add reports no
            // change.
            isUpdate = add(toolbean) || isUpdate;

        } else {
            DebugLog.d(TAG, "add() tool is disable:  " + tool.getLabel());
        }
        return isUpdate;
    }

    /**
     * Splits the business package string on '|' and '&' and records the online alias under each
     * package. For example "a.b|c.d" with alias name x maps both a.b and c.d to a set holding
     * "Online#x", and a package already present keeps its earlier aliases.
     */
    private void cacheOnlieDependPackgs(OnlineEntryBean onlineEntryBean,
                                        Map<String, Set<String>> cache) {
        String businessPkg = onlineEntryBean.getBusinessPkgName();
        if (!TextUtils.isEmpty(businessPkg)) {
            String[] pkgs = businessPkg.split("[|&]");
            for (int i = 0; i < pkgs.length; i++) {
                Set<String> set = cache.get(pkgs[i]);
                if (set == null) {
                    set = new HashSet<>();
                }
                set.add("Online#" + onlineEntryBean.getAliasName());
                cache.put(pkgs[i], set);
            }
        }
    }

    /**
     * Returns null before initInstance or after destroy, so callers must check the result.
     */
    public static ToolProxy getInstance() {
        if (sInstance == null) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "ToolProxy sInstance has  not init");
            }
        }
        return sInstance;
    }

    /**
     * Double-checked locking: the outer check skips the class lock once the instance exists, and
     * the inner one stops two threads from both creating it.
     */
    public static ToolProxy initInstance() {
        if (sInstance == null) {
            synchronized (ToolProxy.class) {
                if (sInstance == null) {
                    sInstance = new ToolProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Re-evaluates every tool tied to pkg, both those the helper lists for the package and online
     * tools depending on it, and returns true when mData changed. Available tools listed in
     * mToolList are rebuilt through add; unavailable ones lose their bean, their user-list entry,
     * their recommended slot and their cached icon.
     */
    private boolean notifyAppUpdatedChange(String pkg) {
        synchronized (mLock) {
            if (ToolEntryHelper.getActiveInstance() == null){
                DebugLog.w(TAG, "notifyAppUpdatedChange ToolEntryHelper has been " +
                        "detroyed");
                return false;
            }
            List<AbsTool> tools = ToolEntryHelper.getActiveInstance().getToolsByPkg(pkg);
            if (tools == null) {
                DebugLog.d(TAG, "notifyAppUpdatedChange() tool is null");
                return false;
            }

            boolean isUpdate = false;
            //add online entry tools combine with pkg
            if (mOnLineToolMap.keySet().contains(pkg) && mOnLineToolMap.get(pkg) != null) {
                for (String alias : mOnLineToolMap.get(pkg)) {
                    AbsTool tool = ToolEntryHelper.getActiveInstance().getToolByAlias(alias);
                    if (tool != null && !tools.contains(tool)) {
                        tools.add(tool);
                    }
                }
            }
            for (AbsTool tool : tools) {
                boolean isNameUpdate;
                boolean isVersionUpdate;
                if (tool.isToolAvailable()) {
                    if (mToolList.contains(tool.getAlias())) {
                        isNameUpdate = tool.updateLabelIfNeeded();
                        isVersionUpdate = tool.updateDesignVersion();
                        // A changed design version resets the tool's design-update default before
                        // the bean is rebuilt.
                        if (isVersionUpdate) {
                            CalvoVoUtils.resetToolDesignUpdateDefault(tool.getAlias());
                        }
                        isUpdate = add(tool) || isUpdate;
                        DebugLog.d(TAG, "to add tool:" + isUpdate + " " + tool.getAlias()
                                + "  isNameUpdate:" + isNameUpdate
                                + "  isVersionUpdate:" + isVersionUpdate);
                    } else {
                        DebugLog.d(TAG, "Tool is not included in list.");
                    }
                } else {
                    EntryBean targetBean = null;
                    // Only the first bean with this alias is taken; the loop breaks and the
                    // removal happens after it, so mData is not changed while being iterated.
                    for (EntryBean bean : mData) {
                        if (!tool.getAlias().equals(bean.getAlias())) {
                            continue;
                        }

                        if (UserProxy.getInstance() != null) {
                            UserProxy.getInstance().remove(bean);
                        }
                        if (mOnLineToolMap.get(pkg) != null && mOnLineToolMap.get(pkg).
                                contains(tool.getAlias())) {
                            updateRecomOnlineToolListIfNeeded(bean, false);
                            DebugLog.d(TAG, "to remove recomOnlineTool:"
                                    + bean.getAlias());
                        }
                        DebugLog.d(TAG, "to remove tool:" + bean.getAlias());
                        targetBean = bean;
                        break;
                    }
                    if (targetBean != null) {
                        mData.remove(targetBean);
                        ImageDataHandleImpl.INSTANCE.clearIconCache(0, targetBean.getAlias());
                        isUpdate = true;
                    }
                }
            }
            return isUpdate;
        }
    }

    private static void release(){
        sInstance = null;
    }

    /**
     * Acts only on "Online#" aliases whose key updateOnlineTool already reserved. isAdd stores the
     * bean; otherwise the value becomes null, so the key stays but getRecomOnlineToolList skips
     * it.
     */
    private void updateRecomOnlineToolListIfNeeded(EntryBean toolbean, Boolean isAdd) {
        if (toolbean == null || toolbean.getAlias() == null) {
            return;
        }

        if (!toolbean.getAlias().startsWith("Online#")) {
            return;
        }

        if (mRecomOnlineToolMap.containsKey(toolbean.getAlias())) {
            mRecomOnlineToolMap.put(toolbean.getAlias(), isAdd ? toolbean : null);
        }
    }

    @Override
    public void destroy() {
        // After release, getInstance returns null until initInstance is called again.
        super.destroy();
        mToolList.clear();
        release();
    }

    /**
     * Linear search under mLock; TextUtils.equals also matches a null alias to a bean whose alias
     * is null. Returns null when nothing matches.
     */
    public EntryBean getBean(String alias) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "getBean", "alias = "+ CalvoVoUtils.formatPkgName(alias));
        }
        synchronized (mLock) {
            for (int i = 0; i < mData.size(); ++i) {
                EntryBean bean = mData.get(i);
                if (TextUtils.equals(bean.getAlias(), alias)) {
                    return bean;
                }
            }
            return null;
        }
    }

    /**
     * Returns a new list that callers can keep after mLock is released; order follows the reserved
     * keys, null slots are skipped and equal beans appear once.
     */
    public List<EntryBean> getRecomOnlineToolList() {
        List<EntryBean> recomOnlineToolList = new ArrayList<>();
        synchronized (mLock) {
            for (Object bean : mRecomOnlineToolMap.values()) {
                if (bean instanceof EntryBean && !recomOnlineToolList.contains(bean)) {
                    recomOnlineToolList.add((EntryBean)bean);
                }
            }
            return recomOnlineToolList;
        }
    }

    @Override
    public void onPackageAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        // The user list is refreshed only when a bean was added, changed or removed.
        if (notifyAppUpdatedChange(pkg)) {
            DebugLog.d(TAG, "onPackageAdded toUpdateUserDataList:" + CalvoVoUtils.formatPkgName(pkg));
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        synchronized (mLock) {
            // A bean goes when it belongs to pkg or is an online tool depending on pkg. With a
            // null pkg nothing is removed, since cached package keys come from split strings and
            // are never null.
            boolean isNeedUpdate = mData.removeIf(bean -> {
                String alias = bean.getAlias();
                if ((pkg != null && pkg.equals(bean.getPkg())) ||
                        (mOnLineToolMap.get(pkg) != null && mOnLineToolMap.get(pkg).contains(alias))) {
                    if (UserProxy.getInstance() != null) {
                        UserProxy.getInstance().remove(bean);
                    }
                    if (alias != null) {
                        ImageDataHandleImpl.INSTANCE.clearIconCache(0, alias);
                    }
                    updateRecomOnlineToolListIfNeeded(bean, false);
                    return true;
                }
                return false;
            });
            if (isNeedUpdate) {
                UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
            }
        }
    }

    @Override
    public void onPackageUpdated(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageUpdated", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }

        if (notifyAppUpdatedChange(pkg)) {
            DebugLog.d(TAG, "onPackageUpdated toUpdateUserDataList:" + CalvoVoUtils.formatPkgName(pkg));
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        if (ProtectAppHelper.getActiveInstance() == null) {
            DebugLog.w(TAG, "onProtectListUpdate ProtectAppHelper has been " +
                    "destroyed");
            return;
        }
        // Only the hidden flag is rewritten here; no user-list refresh is requested.
        synchronized (mLock) {
            mData.forEach(entryBean -> {
                boolean newHidden = ProtectAppHelper.getActiveInstance().isHidden(entryBean.getPkg(), false);
                if (entryBean.isHidden() != newHidden) {
                    entryBean.setHidden(newHidden);
                }
            });
        }
    }

    @Override
    public void preload() {
        super.preload();

        // loadDefaultEntry receives mToolList and the tools XML resource; the loop below then
        // turns each alias in mToolList into a bean, and add skips an alias whose tool is null.
        CalvoVoFileUtil.getInstance().loadDefaultEntry(mContext, mToolList, R.xml.coloros_ep_entry_tools);

        if (ToolEntryHelper.getActiveInstance() == null) {
            DebugLog.w(TAG, "preload ToolEntryHelper has been " +
                    "detroyed");
            return;
        }
        synchronized (mLock) {
            mToolList.forEach(toolName -> {
                DebugLog.d(TAG, "preload() toolName = "+ toolName);
                add(ToolEntryHelper.getActiveInstance().getToolByAlias(toolName));
            });

            // isToLoadUser is true, so user data is not reloaded here. updateOnlineTool takes
            // mLock again, which a Java monitor allows for the thread already holding it.
            updateOnlineTool(null, true);
        }
    }

    /**
     * Appends without removing duplicates and without taking mLock.
     */
    public void setToolList(List<String> tools) {
        for (String tool : tools) {
            mToolList.add(tool);
        }
    }

    /**
     * Replaces every "Online#" tool with the given entries, or with the stable online tools read
     * from the database when entryBeans is null. With isToLoadUser false it also reloads user data
     * and refreshes the user list afterwards.
     */
    public void updateOnlineTool(List<OnlineEntryBean> entryBeans, boolean isToLoadUser) {
        List<OnlineEntryBean> onlineStableList = new ArrayList<>();
        if (entryBeans == null) {
            try {
                DebugLog.e(TAG, "updateOnlineTool get onlineStableList from db");
                onlineStableList = AppDatabase.Companion.getInstance().getShortcutFunctionDao().getStableOnLineTools();
                // Only entries with function type 0 are treated as tools here.
                onlineStableList.removeIf(onlineEntryBean -> onlineEntryBean.getFunctionType() != 0);
                DebugLog.w(TAG, "updateOnlineTool get onlineStableList from db size="
                        + onlineStableList.size());
            } catch (Exception e) {
                // If the read throws before returning, the list stays empty, so the rebuild below
                // drops every online tool.
                DebugLog.e(TAG, "updateOnlineTool getStableOnLineTools", e);
            }
        } else {
            DebugLog.w(TAG, "list size=" + entryBeans.size());
            onlineStableList.addAll(entryBeans);
        }

        if (ToolEntryHelper.getActiveInstance() == null) {
            DebugLog.w(TAG, "updateOnlineTool ToolEntryHelper has been " +
                    "detroyed");
            return;
        }

        DebugLog.d(TAG, "updateOnlineTool  updateOnlineTool= " + onlineStableList.toString());
        synchronized (mLock) {
            try {
                // Old online entries are dropped from both lists first so tools no longer offered
                // do not survive the rebuild; both caches are then rebuilt from scratch.
                mToolList.removeIf(s -> !TextUtils.isEmpty(s) && s.startsWith("Online#"));
                mData.removeIf(bean -> !TextUtils.isEmpty(bean.getAlias()) && bean.getAlias().startsWith("Online#"));

                ToolEntryHelper.getActiveInstance().updateOnlieEntry(onlineStableList);
                mRecomOnlineToolMap.clear();
                mOnLineToolMap.clear();

                onlineStableList.forEach(onlineEntryBean -> {
                    cacheOnlieDependPackgs(onlineEntryBean, mOnLineToolMap);
                    String alias = "Online#" + onlineEntryBean.getAliasName();
                    AbsTool onlineAbsTool = ToolEntryHelper.getActiveInstance().getToolByAlias(alias);
                    if (!mToolList.contains(alias)) {
                        mToolList.add(alias);
                    }

                    // The key is reserved with a null value before add runs, because
                    // updateRecomOnlineToolListIfNeeded only fills keys that already exist.
                    if (onlineAbsTool instanceof OnlineTool
                            && onlineEntryBean.getRecommend()) {
                        mRecomOnlineToolMap.put(alias, null);
                    }
                    add(onlineAbsTool);
                });
            } catch (Exception e) {
                // An exception stops the loop, leaving the entries handled so far in place.
                DebugLog.d(TAG, "updateOnlieEntry e=" + e.getMessage());
            }
            DebugLog.d(TAG, "updateOnlieEntry mRecomOnlineToolList=" + mRecomOnlineToolMap.keySet());
        }
        if (!isToLoadUser) {
            if (UserProxy.getInstance() != null) {
                UserProxy.getInstance().loadUserData();
            }
            UserListDataHandlerImpl.INSTANCE.toUpdateUserDataList(null);
        }
    }
}
