/*
 * Keeps the sidebar's tool entries: mToolList holds the aliases of the tools that belong in the
 * panel, and mData holds one EntryBean per available tool, built through ToolEntryHelper. preload
 * fills the alias list from a layout resource and builds the beans, updateOnlineTool swaps in the
 * online-prefixed aliases, and the package callbacks rebuild, update or drop beans when an app
 * changes. Most methods that read or change mData hold mLock from DataProxy. The single instance
 * exists only after initInstance and until destroy, and package changes that alter mData ask the
 * user list handler to refresh.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies;

import com.coloros.smartsidebar.R;


import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ProtectAppHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AbsTool;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.OnlineTool;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.UserListDataHandlerImpl;
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl;
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean;
import com.oplus.smartsidebar.permanent.repository.datafusion.OnLineDataFusionManager;
import com.oplus.smartsidebar.utils.CalvoVoFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolProxy extends DataProxy<EntryBean> {
    private static final String TAG = "ToolProxy";
    /**
     * Volatile so that the double-checked locking in initInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile ToolProxy sInstance;
    /**
     * Tool aliases allowed in the panel: preload clears and reloads it, updateOnlineTool replaces
     * only the online-prefixed ones, and setToolList appends. notifyAppUpdatedChange skips any
     * tool whose alias is missing here.
     */
    private final List<String> mToolList = new ArrayList<>();

    /**
     * Returns true when a new bean went into mData or an existing bean with the same alias had its
     * label or design version changed in place; a null or unavailable tool gives false. Hidden
     * state comes from ProtectAppHelper and displayed state from UserProxy, which is false when
     * UserProxy is absent.
     */
    private boolean add(AbsTool tool) {
        boolean toUpdate = false;
        boolean isDesignUpdate = false;
        if (tool == null) {
            DebugLog.d(TAG, "add() tool = null");
            return false;
        } else if (!tool.isToolAvailable()) {
            DebugLog.d(TAG, "add() tool is disable:  " + tool.getLabel());
            return false;
        } else {
            EntryBean bean = EntryBean.Factory.createToolBean(tool);
            if (ProtectAppHelper.getActiveInstance() != null) {
                bean.setHidden(ProtectAppHelper.getActiveInstance().isHidden(tool.getValidPkg(), false));
            } else {
                // Without the helper the bean keeps whatever hidden state the factory gave it.
                DebugLog.w(TAG, "add ProtectAppHelper has been destroyed");
            }
            if (UserProxy.getInstance() != null) {
                bean.setDisplayed(UserProxy.getInstance().isDisplayed(tool.getAlias(), false));
            } else {
                bean.setDisplayed(false);
            }
            // Zoom window is forced off on both the bean and the tool, so the two stay in step.
            bean.setZoomWindow(false);
            tool.setZoomWindow(false);
            bean.setCategory(tool.getCategory());
            bean.setDesignVersion(tool.getDesignVersion());
            EntryBean oldBean;
            // Short-circuit: getBean runs only for tools that allow label changes or have a design
            // version above zero; other tools never touch an existing bean here.
            if ((tool.isLabelChangeEnable() || bean.getDesignVersion() > 0)
                    && (oldBean = getBean(tool.getAlias())) != null) {
                // An empty old label is never overwritten. On a real change the icon, package and
                // hidden state are copied too, and both icon caches for the alias are cleared.
                if (!TextUtils.isEmpty(oldBean.getLabel()) && !oldBean.getLabel().equals(bean.getLabel())) {
                    DebugLog.w(TAG, "add() updateLabel " + oldBean.getLabel() + "->" + bean.getLabel());
                    oldBean.setLabel(bean.getLabel());
                    oldBean.setIconRes(bean.getIconRes());
                    oldBean.setPkg(bean.getPkg());
                    oldBean.setHidden(bean.isHidden());
                    ImageDataHandleImpl.INSTANCE.clearIconCache(0, tool.getAlias());
                    ImageDataHandleImpl.INSTANCE.clearToolIconCache();
                    toUpdate = true;
                }
                if (oldBean.getDesignVersion() != bean.getDesignVersion()) {
                    DebugLog.w(TAG, "add() updateDesignVersion " + oldBean.getDesignVersion() + "->" + bean.getDesignVersion());
                    oldBean.setDesignVersion(bean.getDesignVersion());
                    isDesignUpdate = true;
                }
            }
            // Any of the three changes counts. For example, if the bean labelled "A" is relabelled
            // "B", the result is true even when the inherited add(bean) returns false.
            if (!add(bean) && !toUpdate && !isDesignUpdate) {
                return false;
            }
            return true;
        }
    }

    /**
     * Never creates the instance: it is null before initInstance and again after destroy, so
     * callers must null-check it.
     */
    public static ToolProxy getInstance() {
        if (sInstance == null && DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "ToolProxy sInstance has  not init");
        }
        return sInstance;
    }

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
     * Reached only through destroy.
     */
    private static void release() {
        sInstance = null;
    }

    /**
     * Called for a changed package. Tools that are available and listed are refreshed and passed
     * through add. For an unavailable tool, the bean with its alias is removed and its icon caches
     * are cleared. Returns false when the helper is gone or getToolsByPkg gives null, otherwise
     * whether anything changed.
     */
    private boolean notifyAppUpdatedChange(String pkg) {
        synchronized (this.mLock) {
            if (ToolEntryHelper.getActiveInstance() != null) {
                List<AbsTool> toolList = ToolEntryHelper.getActiveInstance().getToolsByPkg(pkg);
                if (toolList == null) {
                    DebugLog.d(TAG, "notifyAppUpdatedChange() tool is null");
                    return false;
                }
                boolean isChanged = false;
                Iterator<AbsTool> it = toolList.iterator();
                while (it.hasNext()) {
                    AbsTool tool = it.next();
                    if (tool.isToolAvailable()) {
                        // A package install can therefore never add a tool that is not configured
                        // in mToolList.
                        if (tool.getAlias() == null || !this.mToolList.contains(tool.getAlias())) {
                            DebugLog.d(TAG, "Tool is not included in list.");
                        } else {
                            boolean isNameUpdate = tool.updateLabelIfNeeded();
                            // Both updates run before add, so add compares the existing bean
                            // against the tool's fresh label and design version.
                            boolean isVersionUpdate = tool.updateDesignVersion();
                            if (isVersionUpdate) {
                                CalvoVoUtils.resetToolDesignUpdateDefault(tool.getAlias());
                            }
                            boolean toUpdate = add(tool);
                            if (toUpdate) {
                                isChanged = true;
                            }
                            DebugLog.d(TAG, "to add tool:" + isChanged + " " + tool.getAlias() + "  isNameUpdate:" + isNameUpdate + "  isVersionUpdate:" + isVersionUpdate);
                        }
                    } else {
                        DebugLog.d(TAG, "notifyAppUpdatedChange isToolAvailable = false");
                        // Only the first bean matching the unavailable tool's alias is removed
                        EntryBean removedBean = null;
                        Iterator<EntryBean> entryIt = this.mData.iterator();
                        while (true) {
                            if (!entryIt.hasNext()) {
                                break;
                            }
                            EntryBean bean = entryIt.next();
                            // A tool with a null alias never matches, so nothing is removed for
                            // it.
                            if (tool.getAlias() != null && tool.getAlias().equals(bean.getAlias())) {
                                if (UserProxy.getInstance() != null) {
                                    // The bean is also removed from UserProxy so the user's chosen
                                    // list no longer shows it.
                                    UserProxy.getInstance().remove(bean);
                                }
                                DebugLog.d(TAG, "to remove tool:" + bean.getAlias());
                                removedBean = bean;
                                break;
                            }
                        }
                        // Removal from mData happens only after the scan has ended.
                        if (removedBean != null) {
                            this.mData.remove(removedBean);
                            ImageDataHandleImpl.INSTANCE.clearIconCache(0, removedBean.getAlias());
                            ImageDataHandleImpl.INSTANCE.clearToolIconCache();
                            isChanged = true;
                        }
                    }
                }
                return isChanged;
            }
            DebugLog.w(TAG, "notifyAppUpdatedChange ToolEntryHelper has been detroyed");
            return false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.mToolList.clear();
        release();
    }

    /**
     * Linear scan under mLock that returns the first bean whose alias matches. TextUtils.equals
     * makes a null key match a bean with a null alias; with no match it returns null.
     */
    public EntryBean getBean(String key) {
        EntryBean entryBean;
        synchronized (this.mLock) {
            int i = 0;
            while (true) {
                if (i >= this.mData.size()) {
                    entryBean = null;
                    break;
                } else if (TextUtils.equals(this.mData.get(i).getAlias(), key)) {
                    entryBean = this.mData.get(i);
                    break;
                } else {
                    i++;
                }
            }
        }
        return entryBean;
    }

    @Override
    public void onPackageAdded(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageAdded", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        if (notifyAppUpdatedChange(pkg)) {
            DebugLog.d(TAG, "onPackageAdded toUpdateUserDataList:" + CalvoVoUtils.formatPkgName(pkg));
            UserListDataHandlerImpl userListDataHandlerImpl = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
            if (userListDataHandlerImpl != null) {
                userListDataHandlerImpl.toUpdateUserDataList(null);
            }
        }
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPackageRemoved", "pkg = " + CalvoVoUtils.formatPkgName(pkg));
        }
        synchronized (this.mLock) {
            // Every bean of the package is removed, not just the first. A null pkg removes
            // nothing. mToolList keeps the aliases, so a later onPackageAdded for the same package
            // can build the beans again.
            if (this.mData.removeIf(bean -> {
                String alias = bean.getAlias();
                if (pkg == null || !pkg.equals(bean.getPkg())) {
                    return false;
                }
                if (alias != null) {
                    ImageDataHandleImpl.INSTANCE.clearIconCache(0, alias);
                    ImageDataHandleImpl.INSTANCE.clearToolIconCache();
                }
                return true;
            })) {
                // The refresh happens only when removeIf actually removed a bean.
                UserListDataHandlerImpl userListDataHandlerImpl = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
                if (userListDataHandlerImpl != null) {
                    userListDataHandlerImpl.toUpdateUserDataList(null);
                }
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
            UserListDataHandlerImpl userListDataHandlerImpl = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
            if (userListDataHandlerImpl != null) {
                userListDataHandlerImpl.toUpdateUserDataList(null);
            }
        }
    }

    @Override
    public void onProtectListUpdate() {
        DebugLog.d(TAG, "onProtectListUpdate");
        if (ProtectAppHelper.getActiveInstance() == null) {
            DebugLog.w(TAG, "onProtectListUpdate ProtectAppHelper has been destroyed");
            return;
        }
        synchronized (this.mLock) {
            this.mData.forEach(bean -> {
                boolean isHidden = ProtectAppHelper.getActiveInstance().isHidden(bean.getPkg(), false);
                if (bean.isHidden() != isHidden) {
                    bean.setHidden(isHidden);
                }
            });
        }
    }

    @Override
    public void preload() {
        super.preload();
        // mToolList is filled before the helper check, so the configured list is kept even when no
        // tools can be built.
        // loadDefaultEntry appends, so a second preload (after a reset) starts from an empty list.
        this.mToolList.clear();
        CalvoVoFileUtil.getInstance().loadDefaultEntry(this.mContext, this.mToolList, R.layout.coloros_ep_entry_tools);
        if (ToolEntryHelper.getActiveInstance() == null) {
            DebugLog.w(TAG, "preload ToolEntryHelper has been detroyed");
            return;
        }
        synchronized (this.mLock) {
            // Each configured alias is resolved through the helper; if the lookup yields null, add
            // logs it and skips it.
            this.mToolList.forEach(toolname -> {
                DebugLog.d(TAG, "preload() toolName = " + toolname);
                add(ToolEntryHelper.getActiveInstance().getToolByAlias(toolname));
            });
        }
    }

    /**
     * The stable online tools take the place of the previous ones (a null list reads them from the
     * database); unless isToLoadUser is set, the user list is loaded again and shown.
     */
    public void updateOnlineTool(List<OnlineEntryBean> entryBeans, boolean isToLoadUser) {
        List<OnlineEntryBean> onlineStableList = entryBeans != null ? entryBeans
                : OnLineDataFusionManager.INSTANCE.getStableOnLineTools();
        ToolEntryHelper helper = ToolEntryHelper.getActiveInstance();
        if (helper == null) {
            DebugLog.w(TAG, "updateOnlineTool ToolEntryHelper has been detroyed");
            return;
        }
        synchronized (this.mLock) {
            // Both lists drop every online-prefixed entry first, so repeated calls replace the
            // online tools instead of piling them up.
            this.mToolList.removeIf(alias -> alias != null && alias.startsWith(OnlineTool.ONLINE_PREFIX));
            this.mData.removeIf(bean -> bean.getAlias() != null && bean.getAlias().startsWith(OnlineTool.ONLINE_PREFIX));
            // The helper gets the new list before any alias is looked up.
            helper.updateOnlieEntry(onlineStableList);
            onlineStableList.forEach(bean -> {
                // Each alias is the online prefix joined to the bean's alias name, which is the
                // form the removal above matches.
                String alias = OnlineTool.ONLINE_PREFIX + bean.getAliasName();
                this.mToolList.add(alias);
                add(helper.getToolByAlias(alias));
            });
        }
        // Runs outside mLock, after the tool beans are rebuilt.
        if (!isToLoadUser) {
            if (UserProxy.getInstance() != null) {
                UserProxy.getInstance().loadUserData();
            }
            UserListDataHandlerImpl userListDataHandlerImpl = ViewDataHandlerImpl.INSTANCE.getMUserDataHandler();
            if (userListDataHandlerImpl != null) {
                userListDataHandlerImpl.toUpdateUserDataList(null);
            }
        }
    }

    /**
     * Appends without clearing or removing duplicates, and a null list throws; preload clears
     * mToolList before it reloads it.
     */
    public void setToolList(List<String> tList) {
        for (String name : tList) {
            this.mToolList.add(name);
        }
    }
}
