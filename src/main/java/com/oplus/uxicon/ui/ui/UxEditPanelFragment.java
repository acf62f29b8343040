/*
 * Shows a panel for editing one app's launcher label and icon, and reports the result by
 * broadcast. The host builds it with newInstance, onViewCreated reads those arguments, and
 * initView then builds the toolbar, preview, name field and buttons from the package manager.
 * Unless the panel was opened from the choose dialog, a background thread loads the icon-pack app
 * list, and the handler then starts fetching icons for its first package so the change-icon panel
 * can be given preloaded drawables. Picking an icon, reset and save all act on the shared preview
 * drawable and the remove-file flag, which sendBroadcast turns into a change type.
 */
package com.oplus.uxicon.ui.ui;

import com.coloros.smartsidebar.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import iconpack.IconPack.ComponentKey;
import iconpack.IconPackLoader;
import iconutil.IconFileUtils;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.multiapp.OplusMultiAppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class UxEditPanelFragment extends COUIPanelFragment{
    private static final String TAG = "UxEditPanelFragment";

    /**
     * Action of the broadcast sent once editing is done. Its extras hold one bundle under
     * BUNDLE_KEY that carries the user-set keys below.
     */
    private static final String BROADCAST_ACTION = "com.oplus.uxdesign.action.SAVE_CHOOSE_ICON";

    private static final String BUNDLE_KEY = "choose_icon_key";
    private static final String USER_SET_TEXT_KEY = "user_set_name";
    private static final String USER_SET_ITEM_PACKAGE = "use_choose_package";
    private static final String USER_SET_ITEM_USERID = "use_choose_package_userid";
    private static final String USER_SET_ITEM_COMPONENT = "use_choose_item_component";

    private static final String USER_MODIFY_TYPE_KEY = "user_modify_type";
    private static final String USER_RESET_KEY = "user_reset_type";

    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name_key";
    private static final String BUNDLE_KEY_PACKAGE_LABEL = "package_label_key";
    private static final String BUNDLE_KEY_COMPONENT_NAME = "component_name_key";
    private static final String BUNDLE_KEY_USERID = "userid_key";
    private static final String BUNDLE_KEY_IS_FROM_CHOOSE = "is_from_choose_dialog_key";

    private static final String COM_ANDROID_CONTACTS = "com.android.contacts";
    private static final String DIALER_PREFIX = "dialer_";

    private static final int DEFAULT_USER_ID = 0;

    /**
     * Change types are bit flags: the label is 1, the icon is 16, and both together are 1 | 16 =
     * 17.
     */
    private static final int NONE_EDIT_VALUE = 0;
    private static final int LABEL_EDIT_VALUE = 1;
    private static final int DRAWABLE_EDIT_VALUE = 16;
    private static final int ALL_EDIT_VALUE = 17;

    /**
     * Duration of the panel-height animator. At zero the animator goes straight to its end value,
     * so onAnimationEnd opens the change-icon panel at once.
     */
    private static final int PANEL_ANIM_DURATION = 0;

    private ImageView mPreviewImage;
    private COUIEditText mEditText;
    private View.OnClickListener mSaveButtonClickListener;
    private View.OnClickListener mChangeIconClickListener;
    /**
     * Icon shown in the preview and written by save. It is set by setUseChooseIcon, by a pick in
     * the change-icon panel, or by reset. While it is null, save writes no file.
     */
    private Drawable mPreviewDrawable;
    private OnFileSavedListener mOnFileSavedListener;
    private SaveIconTask mTask;
    /**
     * True when the panel was opened from the choose dialog. In that case the icon-pack app list
     * is not loaded on open.
     */
    private boolean mIsFromChoose;

    /**
     * Label the package manager reports for the activity or the app. sendBroadcast compares it
     * with the edited text to decide whether the label changed.
     */
    private String mOriginLabel;
    private String mOriginPackageName;
    private String mOriginAppName;
    private String mOriginComponentName;

    /**
     * Keeps the icons fetched for the first package so they can be handed to the change-icon panel
     * as preloads. The icon count is ignored.
     */
    private final FetchIconListTask.FetchIconsCallback mOnFetchIcons =
            (cacheDrawableList, iconCount) -> {
                mCacheDrawableList = cacheDrawableList;
            };

    /**
     * Message 0 is sent by mRunnable once the app list has loaded. It starts fetching icons for
     * the first package in the list. If the list is empty, or the panel was closed while the list
     * loaded so the fragment has no context any more, the message is left unhandled.
     */
    private final Handler mHandler =
            new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 0) {
                                if (mAppInfoList != null && mAppInfoList.size() != 0
                                        && getContext() != null) {
                                    String currentPackageName =
                                            mAppInfoList.get(0).packageName;
                                    ArrayList<ComponentKey> componentKeys =
                                            IconPackLoader.getComponentKeys(
                                                    requireContext(), mAppInfoList.get(0).packageName);
                                    new FetchIconListTask(
                                            requireContext(),
                                            currentPackageName,
                                            mOnFetchIcons,
                                            componentKeys,
                                            0)
                                            .execute(0);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
    /**
     * Run on a background thread by getFirstPageIcons. It loads the icon-pack app list, appends it
     * to mAppInfoList and sends message 0 so that mHandler starts fetching icons.
     */
    private final Runnable mRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // The panel may have closed before the thread started, and the loader needs a
                    // context.
                    if (getContext() == null) {
                        return;
                    }
                    ArrayList<ApplicationInfo> appInfoList =
                            IconPackLoader.getAppList(getContext());
                    if (appInfoList != null) {
                        mAppInfoList.addAll(appInfoList);
                    }
                    mHandler.sendEmptyMessage(0);
                }
            };
    private final Runnable mJumpRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    ArrayList<ApplicationInfo> appInfoList =
                            IconPackLoader.getAppList(getContext());
                    if (appInfoList != null) {
                        mAppInfoList.addAll(appInfoList);
                    }
                }
            };

    /**
     * Copy-on-write, so the background loader can append while the UI reads the size and passes
     * the list on. The whole list is replaced by setAppInfoList or by the list the change-icon
     * panel returns.
     */
    private CopyOnWriteArrayList<ApplicationInfo> mAppInfoList = new CopyOnWriteArrayList<>();
    private Map<ComponentKey, Drawable> mCacheDrawableList = new HashMap<>();

    private int mCurrentPackageUserId = 0;

    // default is not remove file
    private AtomicBoolean mNeedRemoveFile = new AtomicBoolean(false);
    /**
     * Set when the component is a contacts activity with its own icon. Stored icon files then get
     * DIALER_PREFIX.
     */
    private boolean mIsContact = false;

    /**
     * Receives the pick from the change-icon panel. A chosen icon replaces the preview and cancels
     * a pending reset, so save writes the new icon instead of deleting the file. A returned app
     * list replaces ours, so the next open reuses it.
     */
    private UxChangeIconPanelFragment.OnChoosePanelHideListener mOnChoosePanelHideListener =
            new UxChangeIconPanelFragment.OnChoosePanelHideListener() {
        @Override
        public void onIconChosen(Drawable chosenDrawable, CopyOnWriteArrayList<ApplicationInfo> appInfoList) {
            if (chosenDrawable != null) {
                mPreviewDrawable = chosenDrawable;
                if (mPreviewImage != null) {
                    mPreviewImage.setBackground(mPreviewDrawable);
                }
                mNeedRemoveFile.compareAndSet(true, false);
            }
            if (appInfoList != null) {
                mAppInfoList = appInfoList;
            }
        }
    };

    public void setAppInfoList(CopyOnWriteArrayList<ApplicationInfo> appList) {
        mAppInfoList = appList;
    }

    /**
     * Does something only when this fragment is nested in a parent panel; without a parent nothing
     * happens.
     */
    private void dismissPanel() {
        if (getParentFragment() != null) {
            ((com.garberex.appcompat.panel.d_2) getParentFragment()).dismiss();
        }
    }

    /**
     * Hides the base panel's own toolbar and drag view. It then inflates a layout with its own
     * centered toolbar, whose cancel item closes the panel, and wires up that content.
     */
    private void editPanelInit() {
        getToolbar().setVisibility(View.GONE);
        getDragView().setVisibility(View.GONE);

        View panelView = getLayoutInflater().inflate(R.layout.edit_panel_layout, null, false);
        COUIToolbar toolbar = panelView.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.ux_edit_panel_title);
        toolbar.setIsTitleCenterStyle(true);
        toolbar.inflateMenu(R.menu.menu_panel_cancel);
        toolbar.getMenu().findItem(R.id.cancel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                dismissPanel();
                return true;
            }
        });
        ViewGroup contentView = (ViewGroup) getContentView();
        contentView.addView(panelView);
        initInteract(panelView);
    }

    /**
     * Starts the given loader on a new single-thread executor, except when the panel was opened
     * from the choose dialog.
     */
    private void getFirstPageIcons(Runnable runnable) {
        if (!mIsFromChoose) {
            Executors.newSingleThreadExecutor().execute(runnable);
        }
    }

    /**
     * Finds the views and builds the listeners. It then loads the app's plain and icon-pack icons
     * and its label to fill the preview, the name field and the reset button. A failed lookup is
     * logged and skips that setup, but the save and change-icon listeners are still attached after
     * the try block.
     */
    private void initInteract(View root) {
        TextView resetButton = root.findViewById(R.id.edit_reset);
        y4.a_2.b(resetButton);
        x4.a_2.c(resetButton, 4);

        COUIButton saveButton = root.findViewById(R.id.edit_save);

        ImageView resetNameBtn = root.findViewById(R.id.reset_name_btn);
        mPreviewImage = root.findViewById(R.id.preview_change_icon);
        mEditText = root.findViewById(R.id.edit_app_name);
        FrameLayout changeIcon = root.findViewById(R.id.edit_icon);

        initListener();

        // get default packagename icon
        PackageManager packageManager = requireContext().getPackageManager();
        try {
            // An unknown package throws here, and the catch below handles it.
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(mOriginPackageName, 0);
            // The icon-pack version is what reset restores. defaultIcon is the plain system icon,
            // shown when no icon was passed in.
            Drawable previewDrawable = IconPackLoader.loadIconDrawable(packageInfo, packageInfo,
                    true, root.getContext());
            Drawable defaultIcon = packageInfo.loadIcon(packageManager);
            String currentAppName = packageInfo.loadLabel(packageManager).toString().trim();
            // if is contact app
            if (mOriginPackageName != null && mOriginComponentName != null) {
                // With a component given, the label comes from that activity. Only a contacts
                // activity whose icon differs from the app's also switches both icons to the
                // activity's.
                ComponentName componentName = new ComponentName(mOriginPackageName,
                        mOriginComponentName);
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                mIsContact = isContact(packageInfo, activityInfo);
                if (mIsContact) {
                    defaultIcon = activityInfo.loadIcon(packageManager);
                    previewDrawable = IconPackLoader.loadIconDrawable(activityInfo,
                            packageInfo, true, root.getContext());
                }
                currentAppName = activityInfo.loadLabel(packageManager).toString().trim();
            }
            mOriginLabel = currentAppName;
            // The field shows the label the host passed, not the package manager's label. An empty
            // one starts with save disabled.
            mEditText.setText(mOriginAppName);
            if (TextUtils.isEmpty(mOriginAppName)) {
                saveButton.setEnabled(false);
            }
            // An icon given through setUseChooseIcon before the view was built takes precedence
            // over the default icon.
            if (mPreviewDrawable != null) {
                mPreviewImage.setBackground(mPreviewDrawable);
            } else {
                if (defaultIcon != null) {
                    mPreviewImage.setBackground(defaultIcon);
                }
                mEditText.setText(mOriginAppName);
            }
            // For a package under another user that appears in the multi-app list, reset restores
            // the alias instead of the app label.
            if (mCurrentPackageUserId != 0) {
                List<String> list = OplusMultiAppManager.getInstance().getMultiAppList(0);
                if (list != null && list.contains(mOriginPackageName)) {
                    currentAppName = OplusMultiAppManager.getInstance().getMultiAppAlias(
                            mOriginPackageName);
                }
                Log.d(TAG, "current pkg has multi app, pkg is " + mOriginPackageName
                        + " appName: " + currentAppName + " mCurrentPackageUserId: "
                        + mCurrentPackageUserId);
            }
            Log.d(TAG, "init views original app name is: " + currentAppName);
            // Effectively-final copies for the reset lambda.
            String finalCurrentAppName = currentAppName;
            Drawable finalPreviewDrawable = previewDrawable;
            // Reset restores the icon-pack icon and the system label and marks the file for
            // removal. compareAndSet leaves the flag true on repeated taps.
            resetButton.setOnClickListener(v -> {
                if (finalPreviewDrawable != null) {
                    mPreviewImage.setBackground(finalPreviewDrawable);
                    mPreviewDrawable = finalPreviewDrawable;
                }
                mEditText.setText(finalCurrentAppName);
                mNeedRemoveFile.compareAndSet(false, true);
            });
            resetNameBtn.setOnClickListener(v -> {
                mEditText.setText("");
            });
            // From here on, the save button follows whether the field is empty.
            judgeSaveBtnDisable(saveButton);
        } catch (Exception e) {
            Log.e(TAG, "initInteract: packageName: " + mOriginPackageName + " componentName: " +
                    mOriginComponentName + " exception: " + e.getMessage());
        }

        saveButton.setOnClickListener(mSaveButtonClickListener);
        // Starts loading the icon-pack app list in the background.
        getFirstPageIcons(mRunnable);
        changeIcon.setOnClickListener(mChangeIconClickListener);
    }

    private void initListener() {
        // A pending reset deletes the stored icon file instead of saving. Otherwise temp icons are
        // cleared and the preview is saved asynchronously. The broadcast and dismiss run at once
        // after a delete or when there is no preview to save; after a save, once the save task has
        // written the file.
        mSaveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete path. The file name gets DIALER_PREFIX for the contacts dialer, matching
                // the name SaveIconTask writes.
                if (mNeedRemoveFile.get()) {
                    String file = mOriginPackageName;
                    IconFileUtils.deleteIconFile(mIsContact ? DIALER_PREFIX + mOriginPackageName : file);
                    // onFileSaved broadcasts while the flag is still true, so the extras report a
                    // reset. The flag is cleared only after that.
                    mOnFileSavedListener.onFileSaved();
                    mNeedRemoveFile.compareAndSet(true, false);
                    Log.d(TAG, "save button clicked -- do delete file");
                } else {
                    IconFileUtils.clearTempIcons();
                    if (mPreviewDrawable != null) {
                        mTask = new SaveIconTask();
                        mTask.execute(new SaveParams(mPreviewDrawable, mOriginPackageName));
                    } else {
                        mOnFileSavedListener.onFileSaved();
                    }
                    Log.d(TAG, "save button clicked -- do save file");
                }
            }
        };

        // Shared by both save paths and by SaveIconTask. It broadcasts first, while the field is
        // still readable, and then closes the panel.
        mOnFileSavedListener = () -> {
            sendBroadcast();
            dismissPanel();
        };

        // Opens the change-icon panel only once some icon-pack apps are known. An empty list shows
        // a toast instead.
        mChangeIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppInfoList != null && mAppInfoList.size() > 0) {
                    jumpToChangeIconPanel();
                } else {
                    Toast.makeText(requireContext(), getResources().getString(R.string.no_icon_pack_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Treats an activity of com.android.contacts as the dialer when its icon resource differs from
     * the app's icon.
     */
    private boolean isContact(ApplicationInfo app, ActivityInfo activityInfo) {
        boolean isDialer = false;
        if (activityInfo != null && app != null && app.packageName.equals(COM_ANDROID_CONTACTS)
                && activityInfo.getIconResource() != app.icon) {
            isDialer = true;
            Log.d(TAG, "isContacts dialer: true");
        }
        return isDialer;
    }

    /**
     * Enables save whenever the text is not empty. For example, clearing the field with the
     * reset-name button disables save.
     */
    private void judgeSaveBtnDisable(COUIButton saveButton) {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (saveButton == null) {
                    return;
                }
                saveButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hides this panel's content while the parent grows and the change-icon panel is swapped in.
     * onShow makes the content visible again.
     */
    private void jumpToChangeIconPanel() {
        com.garberex.appcompat.panel.d_2 panelFragment =
                (com.garberex.appcompat.panel.d_2) getParentFragment();
        if (panelFragment != null) {
            getContentView().setVisibility(View.INVISIBLE);
            startToChangeIconPanelAnim(panelFragment);
        }
    }

    /**
     * The only place where the fields read in onViewCreated are set. The label is stored untrimmed
     * here.
     */
    public static UxEditPanelFragment newInstance(String packageName, String packageLabel,
                                                  String componentName, int userId,
                                                  boolean isFromChoose) {
        UxEditPanelFragment uxEditPanelFragment = new UxEditPanelFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_PACKAGE_NAME, packageName);
        args.putString(BUNDLE_KEY_PACKAGE_LABEL, packageLabel);
        args.putString(BUNDLE_KEY_COMPONENT_NAME, componentName);
        args.putInt(BUNDLE_KEY_USERID, userId);
        args.putBoolean(BUNDLE_KEY_IS_FROM_CHOOSE, isFromChoose);
        uxEditPanelFragment.setArguments(args);
        return uxEditPanelFragment;
    }


    @Override
    public void initView(View view) {
        super.initView(view);
        editPanelInit();
    }

    /**
     * Sends the edited label, package, component and user with a change type and a reset flag.
     * Example: a changed label with an icon chosen and no reset gives 1, then 17. An unchanged
     * label after reset gives 0, because a reset never counts as an icon change.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(USER_SET_TEXT_KEY, String.valueOf(mEditText.getText()));
        bundle.putString(USER_SET_ITEM_PACKAGE, mOriginPackageName);
        bundle.putString(USER_SET_ITEM_COMPONENT, mOriginComponentName);
        bundle.putInt(USER_SET_ITEM_USERID, mCurrentPackageUserId);
        int userChangeType = NONE_EDIT_VALUE;
        // A null original label, left when the lookup failed, falls through to the icon-only
        // branch.
        if (mEditText.getText() != null && mOriginLabel != null &&
                !mOriginLabel.equals(mEditText.getText().toString())) {
            userChangeType = LABEL_EDIT_VALUE;
            if (mPreviewDrawable != null && !mNeedRemoveFile.get()) {
                userChangeType = ALL_EDIT_VALUE;
            }
        } else {
            if (mPreviewDrawable != null && !mNeedRemoveFile.get()) {
                userChangeType = DRAWABLE_EDIT_VALUE;
            }
        }
        bundle.putInt(USER_MODIFY_TYPE_KEY, userChangeType);
        bundle.putBoolean(USER_RESET_KEY, mNeedRemoveFile.get());
        intent.putExtra(BUNDLE_KEY, bundle);
        requireContext().sendBroadcast(intent);
        Log.d(TAG, "sendBroadcast text is : " + mEditText.getText() + " packageName: " +
                mOriginPackageName + " userChangeType: " + userChangeType + " hasReset: " +
                mNeedRemoveFile.get());
    }

    /**
     * Animates the parent panel from the edit height to the change-icon height. It then builds the
     * change-icon panel with the app list, this app's identity and the cached icons, and hands it
     * to the parent.
     */
    private void startToChangeIconPanelAnim(com.garberex.appcompat.panel.d_2 panelFragment) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(
                requireContext().getResources().getDimensionPixelSize(R.dimen.edit_panel_height),
                requireContext().getResources().getDimensionPixelSize(R.dimen.change_panel_height));
        valueAnimator.setDuration(PANEL_ANIM_DURATION);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                panelFragment.z((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                UxChangeIconPanelFragment uxChangeIconPanelFragment = UxChangeIconPanelFragment
                        .newInstance(mAppInfoList, mOriginPackageName, mOriginAppName,
                                mOriginComponentName, mCurrentPackageUserId);
                // Icons fetched by the first-package task started from mHandler. The map is empty
                // if that fetch has not finished.
                uxChangeIconPanelFragment.setPreloadDrawables(mCacheDrawableList);
                uxChangeIconPanelFragment.setOnChoosePanelHideListener(mOnChoosePanelHideListener);
                panelFragment.x(uxChangeIconPanelFragment);
            }
        });
        valueAnimator.start();
    }

    /**
     * Restores the content hidden by jumpToChangeIconPanel when this panel is shown again.
     */
    @Override
    public void onShow(Boolean showHide) {
        super.onShow(showHide);
        getContentView().setVisibility(View.VISIBLE);
    }

    /**
     * The arguments are read even when a saved state is present: nothing saves these keys, and
     * the arguments are kept when the fragment is recreated. The label is trimmed before it is
     * shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mOriginPackageName = args.getString(BUNDLE_KEY_PACKAGE_NAME);
            mOriginAppName = args.getString(BUNDLE_KEY_PACKAGE_LABEL);
            if (!TextUtils.isEmpty(mOriginAppName)) {
                mOriginAppName = mOriginAppName.trim();
            }
            mOriginComponentName = args.getString(BUNDLE_KEY_COMPONENT_NAME);
            mCurrentPackageUserId = args.getInt(BUNDLE_KEY_USERID, DEFAULT_USER_ID);
            mIsFromChoose = args.getBoolean(BUNDLE_KEY_IS_FROM_CHOOSE);
        }
    }

    /**
     * Only the field is set, and null is ignored. The preview picks the icon up when initInteract
     * runs, and it is the icon that save writes.
     */
    public void setUseChooseIcon(Drawable iconReplace) {
        if (iconReplace != null) {
            mPreviewDrawable = iconReplace;
        }
    }

    /**
     * Input for SaveIconTask: the icon, and the package the file is named after.
     */
    public static final class SaveParams {
        public Drawable drawable;
        public String packageName;

        public SaveParams(Drawable drawable, String packageName) {
            this.drawable = drawable;
            this.packageName = packageName;
        }
    }

    /**
     * Writes the drawable to a file named after the package, with DIALER_PREFIX for the dialer.
     * The result is only logged; once the file is written the result is broadcast and the panel
     * closes, unless the panel was closed meanwhile.
     */
    public class SaveIconTask extends AsyncTask<SaveParams, Integer, Boolean> {

        @Override
        public Boolean doInBackground(SaveParams... saveParams) {
            // Only the first parameter is used.
            String file = saveParams[0].packageName;
            if (mIsContact) {
                file = DIALER_PREFIX + file;
            }
            boolean isSuccess = IconFileUtils.saveIconFile(saveParams[0].drawable, file);
            Log.d(TAG, "doInBackground file is: " + file);
            return isSuccess;
        }

        @Override
        public void onPostExecute(Boolean iconSaved) {
            super.onPostExecute(iconSaved);
            if (iconSaved) {
                Log.d(TAG, "onPostExecute file saved --");
            }
            // The listener broadcasts through requireContext, so the call is skipped once the
            // fragment has lost its context.
            if (getContext() != null) {
                mOnFileSavedListener.onFileSaved();
            }
        }
    }

    /**
     * Called when saving or deleting is done. It is set in initListener.
     */
    public interface OnFileSavedListener {
        void onFileSaved();
    }
}
