/*
 * Reads and writes the edge panel's entry lists as small XML documents: a resources root with a
 * version attribute, list elements tagged with a list type, and item elements inside them. The
 * user's list is stored in the app's files directory under edge_panel, next to a local copy of the
 * bundled default list. loadUserList takes the list from one of three sources: that file (merged
 * with newer bundled defaults through checkUpdate), data from FloatAssistantDataHelper, or the
 * bundled resource. mLocalUserVersion on the singleton is state shared by all of these: loading
 * sets it and each user-file write stamps it into the document. Other readers parse bundled XML
 * resources into string lists for default entries and protect lists, and most file writes run
 * inside tasks given to ThreadPool.execute.
 */
package com.oplus.smartsidebar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.helpers.FloatAssistantDataHelper;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.ThreadPool;
import com.coloros.calvovo.helpers.HelperManager;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;
import com.coloros.smartsidebar.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Loads and saves the edge panel entry lists as xml files.
 */
public class CalvoVoFileUtil {

    public static final String SETTING_FOLDER = "Setting";
    public static final String SIDEBAR_BACKUP_RESTORE_SETTINGS_XML = "smartsidebar.xml";
    public static final String SIDEBAR_BACKUP_RESTORE_USER_XML = "userlist.xml";
    /**
     * Built with the platform separator, so on Android this reads Setting/SmartSideBar.
     */
    public static final String SIDEBAR_BACKUP_RESTORE_FOLDER = SETTING_FOLDER + File.separator + "SmartSideBar";

    private static final String TAG = "CalvoVoFileUtil";
    private static final String EDGE_PANEL_CHARSET = "UTF-8";
    private static final String FILE_DIRECTORY = "edge_panel";

    /**
     * Both files live in the app's files directory under edge_panel. The user file holds the
     * edited list; the default file holds the copy of the bundled defaults whose version
     * checkUpdate compares against.
     */
    private static final String FILE_ENTRY_USER = "coloros_ep_entry_user.xml";
    private static final String FILE_ENTRY_DEFAULT = "coloros_ep_entry_default.xml";

    private static final String TAG_RESOURCES = "resources";
    private static final String TAG_LIST = "list";
    private static final String TAG_ITEM = "item";

    private static final String ATTR_VERSION = "version";
    private static final String ATTR_TYPE = "type";
    /**
     * Possible values of a list element's type attribute. getListType picks one, and both reading
     * and writing use it, so only the list matching the running variant is ever read back.
     */
    private static final String ATTR_TYPE_VALUE_EXP = "exp";
    private static final String ATTR_TYPE_VALUE_LIGHT = "light";
    private static final String ATTR_TYPE_VALUE_NORMAL = "normal";
    private static final String ATTR_CLONE = "clone";
    private static final String ATTR_PKG = "pkg";
    private static final String ATTR_ALIAS = "alias";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_SCOPE = "scope";
    /**
     * In readProtectList each scope and action pair selects one of four target lists: activity
     * with minimize, activity with exit, package with minimize, package with exit.
     */
    private static final String ATTR_SCOPE_VALUE_ACTIVITY = "activity";
    private static final String ATTR_SCOPE_VALUE_PACKAGE = "package";
    private static final String ATTR_ACTION = "action";
    private static final String ATTR_ACTION_VALUE_MINIMIZE = "minimize";
    private static final String ATTR_ACTION_VALUE_EXIT = "exit";

    /**
     * Returned by readUserBeans when no matching list was closed or the XML failed to parse. It is
     * also the sentinel that makes a version attribute of -1, or one that does not parse, leave
     * the running version unchanged.
     */
    private static final int NON_CONTENT_VERSION = -1;
    private static final int VERSION = 0;
    private static volatile CalvoVoFileUtil sInstance = null;
    /**
     * Version stamped into every user file this instance writes. loadUserList sets it from the
     * stored file, or adds one to it when migrating helper data, so its value depends on which
     * load ran last.
     */
    private int mLocalUserVersion = VERSION;

    /**
     * Assigned only inside loadUserList when no user file exists. While it is non-null, each
     * writeLocalUser task also calls its updateFloatAssistProvider after writing.
     */
    private FloatAssistantDataHelper mFloatAssistantDataHelper;

    private CalvoVoFileUtil() {
    }

    /**
     * get instance of CalvoVoFileUtil with singleton
     *
     * @return CalvoVoFileUtil
     */
    public static CalvoVoFileUtil getInstance() {
        // Double-checked locking. The volatile field lets the second null check inside the lock
        // see an instance another thread has finished publishing, so only one instance is built.
        if (sInstance == null) {
            synchronized (CalvoVoFileUtil.class) {
                if (sInstance == null) {
                    sInstance = new CalvoVoFileUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Whole text of a file (UTF-8), or null when it cannot be read.
     */
    public String getTextFromFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Directories and missing paths both fail isFile and give null rather than an exception.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time. The loop keeps reading because
            // read may return fewer bytes than asked, and it stops early at end of stream if the
            // file shrank. Only the bytes actually read are decoded, so an empty file gives an
            // empty string.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            DebugLog.e(TAG, "getTextFromFile " + e);
            return null;
        }
    }

    /**
     * The panel's saved user list is read into userList; data (the shown entries) is built from it
     * by the caller.
     */
    public void loadUserList(Context context, List<EntryBean> data, List<EntryBean> userList) {
        // The data argument is not used here. userList is cleared first so the load replaces its
        // contents rather than appending to them.
        if (userList == null) {
            return;
        }
        userList.clear();
        loadUserList(context, userList);
    }

    /**
     * data (the panel's entries, in order) is saved as the user list, and userList becomes what was
     * saved.
     */
    public void writeUserList(Context context, List<EntryBean> data, List<EntryBean> userList) {
        if (data == null || userList == null) {
            return;
        }
        // userList is refilled from data before writing, so it ends up with the same entries in
        // the same order. The write itself works on its own copy, made inside writeUserList.
        userList.clear();
        userList.addAll(data);
        writeUserList(context, userList);
    }

    /**
     * load user entry list
     */
    public void loadUserList(Context context, List<EntryBean> beans) {

        if (beans == null) {
            return;
        }

        DebugLog.d(TAG, "loadUserList");

        // Resolves to the edge_panel folder under the app's files directory, holding
        // coloros_ep_entry_user.xml.
        final String filePath = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        final File file = new File(filePath, FILE_ENTRY_USER);
        // First case: a saved user file exists. Its version becomes mLocalUserVersion, and
        // checkUpdate may put newer bundled defaults at the front of beans. The merged list is not
        // written back here; only the local default copy may be refreshed.
        if (file.exists()) {
            mLocalUserVersion = readLocalUser(file, beans);
            checkUpdate(context, beans);
        } else {
            boolean syncFlag = false;

            // Second case: there is no saved file, so the helper's user data is tried. Maps that
            // fail conversion are dropped. Only a non-empty list counts as migrated: the version
            // goes up by one, the list is saved as the user file, and the bundled defaults are
            // saved as the local default file if that file is missing.
            mFloatAssistantDataHelper = HelperManager
                    .getInstance().getHelper(FloatAssistantDataHelper.class);
            if (mFloatAssistantDataHelper != null) {
                List<Map<String, String>> list = mFloatAssistantDataHelper.getUserData(context);
                if (list != null && list.size() > 0) {
                    EntryBean entryBean;
                    for (Map<String, String> map : list) {
                        entryBean = covertMapToEntryBean(map);
                        if (entryBean != null) {
                            beans.add(entryBean);
                        }
                    }
                    if (DebugLog.isDebuggable()) {
                        DebugLog.d(TAG, "loadUserList", "beans size is " + beans.size()
                                + ", need update origin data");
                    }
                    mLocalUserVersion += 1;
                    writeUserList(context, beans);
                    writeDefaultUserlist(context);
                    syncFlag = true;
                }
            }

            // Third case: nothing was migrated. The bundled default list is read into beans and
            // saved as the local default file with the bundled version. No user file is written in
            // this branch, so a later load takes this branch again unless a user file gets written
            // in between.
            if (!syncFlag) {
                writeLocalDefaultUser(context, beans, readDefaultUser(context, beans));
            }
        }

        DebugLog.d(TAG, "loadUserList", "beans.size = " + beans.size());
    }

    /**
     * Converts one helper map into an entry using the same rules as readUserBeans. For type 0 an
     * empty alias takes the value text; for types 1 to 3 an empty pkg takes it; and type 3 becomes
     * 2. Example: type=3, pkg empty, value=a.b gives pkg a.b with type 2. A missing or non-numeric
     * type makes parseInt throw, and that is caught and gives null, as does any exception from the
     * factory. clone is true only for the text true, in any letter case.
     */
    private EntryBean covertMapToEntryBean(Map<String, String> map) {
        int type;
        try {
            final String smallTypeString = map.get(ATTR_TYPE);
            final String cloneString = map.get(ATTR_CLONE);
            String pkg = map.get(ATTR_PKG);
            String alias = map.get(ATTR_ALIAS);
            final String value = map.get(ATTR_VALUE);
            type = Integer.parseInt(smallTypeString);
            final boolean clone = Boolean.parseBoolean(cloneString);
            switch (type) {
                case 0:
                    if (TextUtils.isEmpty(alias)) {
                        alias = value;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (TextUtils.isEmpty(pkg)) {
                        pkg = value;
                    }
                    break;
                default:
                    break;
            }

            // type 3 is stored as type 2
            if (type == 3) {
                type = 2;
            }

            return EntryBean.Factory.createSimpleBean(alias, pkg, type, clone);
        } catch (Exception e) {
            DebugLog.e(TAG, "covertMapToEntryBean", e);
            return null;
        }
    }

    /**
     * load default entry list
     */
    public void loadDefaultEntry(Context context, List<String> list, int xmlResId) {
        // Items of the list whose type matches getListType are appended to list. The version that
        // readEntryList returns is dropped.
        if (list == null) {
            return;
        }

        DebugLog.d(TAG, "loadDefaultEntry");

        Resources resources = context.getResources();
        // readEntryList closes this resource parser in its finally block, so it must not be reused
        // afterwards.
        XmlResourceParser parser = resources.getXml(xmlResId);
        readEntryList(parser, list);

        DebugLog.d(TAG, "loadDefaultEntry", "list.size = " + list.size());
    }

    /**
     * load default recent list
     */
    public List<EntryBean> loadDefaultRecentList() {
        // Parsed with the same rules as the user file, so at most 20 entries are kept and only the
        // list for the current variant is read. The resources come from App.sContext, since no
        // context is passed in.
        final List<EntryBean> beans = new ArrayList<>();

        DebugLog.d(TAG, "loadDefaultRecentList start");

        final Resources resources = App.sContext.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.ep_entry_recent_default);
        readUserBeans(parser, beans);

        DebugLog.d(TAG, "loadDefaultRecentList", "beans.size = " + beans.size());
        return beans;
    }

    /**
     * load protect list
     */
    public void loadDefaultProtect(Context context, List<String> minimizeActivities,
            List<String> exitActivities,
            List<String> minimizePackages, List<String> exitPackages) {
        // All four lists must be non-null because readProtectList may add to any of them. They are
        // appended to, not cleared, so calling this twice doubles their entries.
        if (minimizeActivities == null || exitActivities == null || minimizePackages == null
                || exitPackages == null) {
            return;
        }

        DebugLog.d(TAG, "loadDefaultProtect");

        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.coloros_ep_protect_list);
        readProtectList(parser, minimizeActivities, exitActivities,
                minimizePackages, exitPackages);

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadDefaultProtect", " minimizeActivities.size = "
                            + minimizeActivities.size() + " exitActivities.size = "
                            + exitActivities.size() + " minimizePackages.size = "
                            + minimizePackages.size() + " exitPackages.size = "
                            + exitPackages.size());
        }
    }

    /**
     * write userlist to userlist file
     */
    public void writeUserList(Context context, List<EntryBean> beans) {
        DebugLog.d(TAG, "writeUserList", "beans.size = " + beans.size());
        // A copy of beans is handed on, so later edits to the caller's list don't change what the
        // queued write saves. The version written is mLocalUserVersion as it is at this moment.
        writeLocalUser(context, new ArrayList<>(beans), mLocalUserVersion);
    }

    /**
     * write userlist to file
     */
    public void writeFileUserList(Context context, FileDescriptor fileDescriptor) {
        if (fileDescriptor == null) {
            DebugLog.d(TAG, "writeFileUserList", "fileDescriptor is null");
            return;
        }
        List<EntryBean> beans = new ArrayList<>();
        // readLocalUser closes this stream in its finally block.
        FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
        int version = readLocalUser(fileInputStream, beans);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeFileUserList size is " + beans.size()
                    + ", version = " + version);
        }
        // Content is saved only when the parse reached the end of a list of the current type; a
        // document that failed to parse or holds another variant's list is ignored. The saved file
        // is stamped with mLocalUserVersion, and the write runs on the calling thread rather than
        // through ThreadPool.
        if (version != NON_CONTENT_VERSION) {
            final String dir = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
            writeUserBeans(dir, FILE_ENTRY_USER, beans, mLocalUserVersion);
        }
    }

    /**
     * write the user list as xml to the given stream
     */
    public void writeUserListToXml(Context context, FileOutputStream outputStream) {
        List<EntryBean> beans = new ArrayList<>();
        // Loading first can have side effects. With no saved file it may migrate helper data or
        // write the local default file, and it always sets mLocalUserVersion, which then becomes
        // the document's version.
        loadUserList(context, beans);
        XmlSerializer serializer = buildUserListXmlSerializer(outputStream, beans,
                mLocalUserVersion);
        // The serializer may still hold pending output, so it is flushed here. The stream itself
        // is left open for the caller to close.
        if (serializer != null) {
            try {
                serializer.flush();
            } catch (IOException e) {
                DebugLog.e(TAG, "writeUserListToXml", e);
            }
        }
    }

    /**
     * A file that cannot be opened gives version 0 and leaves beans unchanged.
     */
    private int readLocalUser(File file, List<EntryBean> beans) {
        DebugLog.d(TAG, "readLocalUser");

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return readLocalUser(fis, beans);
        } catch (FileNotFoundException e) {
            DebugLog.e(TAG, "readLocalUser", e);
        }
        return 0;
    }

    /**
     * Reads one user list document from the stream and closes the stream whether or not parsing
     * succeeds. Passing a null encoding to setInput lets the parser detect the encoding from the
     * stream. A set-up error is logged and gives 0 here, while errors inside readUserBeans come
     * back as NON_CONTENT_VERSION.
     */
    private int readLocalUser(FileInputStream fis, List<EntryBean> beans) {
        int version = 0;
        if (fis == null) {
            return version;
        }

        DebugLog.d(TAG, "readLocalUser");

        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, null);
            version = readUserBeans(parser, beans);
        } catch (XmlPullParserException xe) {
            DebugLog.e(TAG, "readLocalUser", xe);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                DebugLog.e(TAG, "readLocalUser", e);
            }
        }

        DebugLog.d(TAG, "readLocalUser", "beans.size = " + beans.size());
        return version;

    }

    /**
     * Reads the bundled user list resource. When IS_OPERATOR_ORANGE is set, entries whose pkg is
     * com.android.mms are removed after parsing, so the 20-entry cap has already been applied
     * before the removal.
     */
    private int readDefaultUser(Context context, List<EntryBean> beans) {
        DebugLog.d(TAG, "readDefaultUser");
        XmlResourceParser parser = context.getResources().getXml(R.xml.coloros_ep_entry_user);
        int version = readUserBeans(parser, beans);
        // remove message
        if (CalvoVoFeatureOption.IS_OPERATOR_ORANGE) {
            beans.removeIf(bean -> TextUtils.equals(bean.getPkg(), "com.android.mms"));
        }

        DebugLog.d(TAG, "readDefaultUser", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Reads the local copy of the defaults if it exists. With no file, the version stays 0 and
     * beans stays empty, so any bundled version above 0 counts as newer in checkUpdate.
     */
    private int readLocalDefaultUser(Context context, List<EntryBean> beans) {
        //load local default list
        DebugLog.d(TAG, "readLocalDefaultUser");
        int version = 0;
        final String filePath = context.getFilesDir().getPath()
                + File.separator + FILE_DIRECTORY;
        final File defaultFile = new File(filePath, FILE_ENTRY_DEFAULT);
        if (defaultFile.exists()) {
            version = readLocalUser(defaultFile, beans);
        }

        DebugLog.d(TAG, "readLocalDefaultUser", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Looks for the user file under edge_panel in another package's files directory. If it exists,
     * it becomes the loaded list exactly as in loadUserList's first case, and true is returned. A
     * package that is not installed is logged and gives false.
     */
    private boolean readLocalUserOnFloatAssistant(Context context, List<EntryBean> beans) {
        boolean syncFlag = false;
        try {
            final Context fileContext = context.createPackageContext(
                    "com.coloros.floatassistant",
                    Context.CONTEXT_IGNORE_SECURITY);
            final String filePath =
                    fileContext.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
            final File file = new File(filePath, FILE_ENTRY_USER);
            if (file.exists()) {
                syncFlag = true;
                mLocalUserVersion = readLocalUser(file, beans);
                checkUpdate(context, beans);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "loadUserList", e);
        }
        return syncFlag;
    }

    private void writeLocalUser(Context context, List<EntryBean> beans, int version) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeLocalUser", "beans.size = " + beans.size() + ", version = "
                    + version);
        }

        final String filePath = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        // The file write and the optional provider update run together in the task given to
        // ThreadPool.execute. The update is called only after writeUserBeans returns, and
        // exceptions from it are logged, not thrown.
        ThreadPool.execute(() -> {
            writeUserBeans(filePath, FILE_ENTRY_USER, beans, version);
            if (mFloatAssistantDataHelper != null) {
                try {
                    DebugLog.d(TAG, "writeLocalUser", "updateFloatAssistProvider");
                    mFloatAssistantDataHelper.updateFloatAssistProvider(context);
                } catch (Exception e) {
                    DebugLog.e(TAG, "writeLocalUser", e);
                }
            }
        });
    }

    private void writeLocalDefaultUser(Context context, List<EntryBean> beans, int version) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeLocalDefaultUser", "beans.size = " + beans.size()
                    + ", version = " + version);
        }

        final String filePath = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        // Same pattern as writeLocalUser, but it targets the local default file and makes no
        // provider update.
        ThreadPool.execute(() -> writeUserBeans(filePath, FILE_ENTRY_DEFAULT, beans, version));
    }

    /**
     * Walks the document for the first list element whose type attribute matches getListType,
     * turns each item inside it into an EntryBean, and stops at that list's end tag. Items outside
     * a matching list are ignored. A version attribute on resources replaces the starting 0 when
     * it parses and isn't -1: version=7 gives 7, while version=x keeps 0.
     */
    private int readUserBeans(XmlPullParser parser, List<EntryBean> beans) {
        DebugLog.d(TAG, "readUserBeans");
        if (parser == null) {
            return 0;
        }

        String smallType = "";
        String alias = "";
        String pkg = "";
        String cloneString = "";
        int type;
        boolean clone = false;
        boolean isFinished = false;
        String currentTag;
        String value;
        // Computed once per parse. buildUserListXmlSerializer writes the same value, so files
        // round-trip only within one variant.
        String listTag = getListType();
        boolean isListReady = false;
        int version = VERSION;
        String versionString;

        try {
            // Moves off START_DOCUMENT so the loop starts at the first real event.
            parser.next();

            int eventType = parser.getEventType();
            while (!isFinished && eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        if (TAG_RESOURCES.equals(currentTag)) {
                            versionString = "";
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_VERSION.equals(parser.getAttributeName(i))) {
                                    versionString = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                            int newVersion = NON_CONTENT_VERSION;
                            try {
                                newVersion = Integer.parseInt(versionString);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readUserBeans, Invalid data: version = "
                                        + versionString);
                            }
                            if (newVersion != NON_CONTENT_VERSION) {
                                version = newVersion;
                            }
                        } else if (TAG_LIST.equals(currentTag)
                                && !isListReady) {
                            // Only the first list whose type matches is used. Once isListReady is
                            // set, later list start tags fall through this branch and are not
                            // checked again.
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_TYPE.equals(parser.getAttributeName(i))
                                        && listTag.equals(parser.getAttributeValue(i))) {
                                    isListReady = true;
                                }
                            }
                        } else if (TAG_ITEM.equals(currentTag) && isListReady) {
                            int count = parser.getAttributeCount();
                            // Reset for each item so that attributes of the previous item don't
                            // carry over.
                            smallType = "";
                            cloneString = "";
                            pkg = "";
                            alias = "";
                            for (int i = 0; i < count; i++) {
                                switch (parser.getAttributeName(i)) {
                                    case ATTR_TYPE:
                                        smallType = parser.getAttributeValue(i);
                                        break;
                                    case ATTR_CLONE:
                                        cloneString = parser.getAttributeValue(i);
                                        break;
                                    case ATTR_PKG:
                                        pkg = parser.getAttributeValue(i);
                                        break;
                                    case ATTR_ALIAS:
                                        alias = parser.getAttributeValue(i);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // nextText returns the element's text and leaves the parser on the
                            // item's end tag. The END_TAG case ignores that tag because it only
                            // reacts to list.
                            value = parser.nextText();
                            try {
                                type = Integer.parseInt(smallType);
                            } catch (NumberFormatException e) {
                                // A missing or non-numeric type becomes -1. No case below handles
                                // -1, so the value goes to the factory as type -1.
                                type = NON_CONTENT_VERSION;
                                DebugLog.d(TAG, "readUserBeans, Invalid data: type = " + type);
                            }

                            clone = Boolean.parseBoolean(cloneString);
                            switch (type) {
                                case 0:
                                    if (TextUtils.isEmpty(alias)) {
                                        alias = value;
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    // Example: an item with type 1, an empty pkg attribute and
                                    // text a.b gives pkg a.b. A non-empty pkg attribute wins over
                                    // the text.
                                    if (TextUtils.isEmpty(pkg)) {
                                        pkg = value;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // type 3 is stored as type 2
                            if (type == 3) {
                                type = 2;
                            }

                            EntryBean bean = EntryBean.Factory
                                    .createSimpleBean(alias, pkg, type, clone);
                            // Null beans are dropped, and the list is capped. Once beans holds 20
                            // entries, counting any the caller put there before, further items are
                            // skipped.
                            if (bean != null && beans.size() < 20) {
                                beans.add(bean);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the end of the matching list ends the walk; all other end tags are
                        // ignored.
                        if (TAG_LIST.equals(parser.getName()) && isListReady) {
                            isFinished = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // If the document ends before a list of the current list type is closed, the result is
            // NON_CONTENT_VERSION. writeFileUserList treats that as no usable content. A parser
            // error gives the same result. An IO error instead falls through to the return below
            // with the version read so far.
            if (!isFinished) {
                DebugLog.d(TAG, "readUserBeans", "not finished");
                return NON_CONTENT_VERSION;
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readUserBeans", e);
            return NON_CONTENT_VERSION;
        } catch (IOException e) {
            DebugLog.e(TAG, "readUserBeans", e);
        } finally {
            // Resource parsers are closed here. Parsers made by XmlPullParserFactory are left
            // alone, and readLocalUser closes their stream.
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }

        DebugLog.d(TAG, "readUserBeans", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Selects the list the same way as readUserBeans, but collects each item's text as a plain
     * string and skips empty texts, with no 20-item cap. Errors are only logged: anything added
     * before a failure stays in list, and the version read so far is returned.
     */
    private int readEntryList(XmlPullParser parser, List<String> list) {

        DebugLog.d(TAG, "readEntryList");

        if (parser == null) {
            return 0;
        }

        int version = VERSION;

        String currentTag;
        String value;
        String listTag = getListType();
        boolean isListReady = false;
        boolean isFinished = false;

        try {
            parser.next();
            int eventType = parser.getEventType();
            while (!isFinished && eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        if (TAG_RESOURCES.equals(currentTag)) {
                            String versionString = "";
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_VERSION.equals(parser.getAttributeName(i))) {
                                    versionString = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                            int newVersion = NON_CONTENT_VERSION;
                            try {
                                newVersion = Integer.parseInt(versionString);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readEntryList, Invalid data: version = "
                                        + versionString);
                            }
                            if (newVersion != NON_CONTENT_VERSION) {
                                version = newVersion;
                            }
                        } else if (TAG_LIST.equals(currentTag)
                                && !isListReady) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_TYPE.equals(parser.getAttributeName(i))
                                        && listTag.equals(parser.getAttributeValue(i))) {
                                    isListReady = true;
                                }
                            }
                        } else if (TAG_ITEM.equals(currentTag) && isListReady) {
                            value = parser.nextText();
                            if (!TextUtils.isEmpty(value)) {
                                list.add(value);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TAG_LIST.equals(parser.getName()) && isListReady) {
                            isFinished = true;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readEntryList", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "readEntryList", e);
        } finally {
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }

        DebugLog.d(TAG, "readEntryList", "list.size = " + list.size());
        return version;
    }

    /**
     * Unlike the other readers, this one reads every list in the document, not just one. Each list
     * start picks a target from its scope and action pair; for example, scope package with action
     * exit sends items to exitPackages. The end tag clears the target, so items in a list with any
     * other pair are skipped.
     */
    private int readProtectList(XmlPullParser parser, List<String> minimizeActivities,
            List<String> exitActivities,
            List<String> minimizePackages, List<String> exitPackages) {
        DebugLog.d(TAG, "readProtectList");

        int version = VERSION;

        String currentTag;
        String value;
        String scope = "";
        String action = "";
        List<String> list = null;

        try {
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        if (TAG_RESOURCES.equals(currentTag)) {
                            String versionString = "";
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_VERSION.equals(parser.getAttributeName(i))) {
                                    versionString = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                            int newVersion = NON_CONTENT_VERSION;
                            try {
                                newVersion = Integer.parseInt(versionString);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readProtectList, Invalid data: version = "
                                        + versionString);
                            }
                            if (newVersion != NON_CONTENT_VERSION) {
                                version = newVersion;
                            }
                        } else if (TAG_LIST.equals(currentTag)) {
                            int count = parser.getAttributeCount();
                            // Reset for each list so that a missing attribute doesn't inherit the
                            // previous list's value.
                            scope = null;
                            action = null;
                            for (int i = 0; i < count; i++) {
                                if (ATTR_SCOPE.equals(parser.getAttributeName(i))) {
                                    scope = parser.getAttributeValue(i);
                                } else if (ATTR_ACTION.equals(parser.getAttributeName(i))) {
                                    action = parser.getAttributeValue(i);
                                }
                            }
                            if (ATTR_SCOPE_VALUE_ACTIVITY.equals(scope)
                                    && ATTR_ACTION_VALUE_MINIMIZE.equals(action)) {
                                list = minimizeActivities;
                            } else if (ATTR_SCOPE_VALUE_ACTIVITY.equals(scope)
                                    && ATTR_ACTION_VALUE_EXIT.equals(action)) {
                                list = exitActivities;
                            } else if (ATTR_SCOPE_VALUE_PACKAGE.equals(scope)
                                    && ATTR_ACTION_VALUE_MINIMIZE.equals(action)) {
                                list = minimizePackages;
                            } else if (ATTR_SCOPE_VALUE_PACKAGE.equals(scope)
                                    && ATTR_ACTION_VALUE_EXIT.equals(action)) {
                                list = exitPackages;
                            }
                        } else if (TAG_ITEM.equals(currentTag) && list != null) {
                            value = parser.nextText();
                            if (!TextUtils.isEmpty(value)) {
                                list.add(value);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TAG_LIST.equals(parser.getName()) && list != null) {
                            list = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } catch (FileNotFoundException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } finally {
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
        return version;
    }

    /**
     * Read a text file from assets
     */
    public String getFromAssets(Context context, String name) {
        // Each line is appended with a newline, so the result ends with one even if the asset
        // doesn't, and CRLF line ends become LF. On any error the text read so far is returned,
        // which is empty if the asset could not be opened.
        StringBuffer stringBuffer = new StringBuffer("");
        BufferedReader bufferedReader = null;
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(name);
            InputStreamReader inputStreamReader = new InputStreamReader(is, EDGE_PANEL_CHARSET);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
                stringBuffer.append("\n");
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getFromAssets", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "getFromAssets", e);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Save the userlist to file
     */
    public void writeUserBeans(String filePath, String fileName, List<EntryBean> beans,
            int version) {
        if (filePath == null || beans == null) {
            return;
        }

        if (DebugLog.isDebuggable()) {
            // The app's package name is masked in the logged path, and the log is built only on
            // debuggable builds.
            DebugLog.d(TAG, "writeUserBeans", "path = " + filePath.replace("com.coloros.smartsidebar", "*****")
                    + ", fileName = " + fileName
                    + ", size = " + beans.size()
                    + ", version = " + version);
        }

        // initFile creates the directory and an empty file first. Its result is ignored;
        // FileOutputStream creates a missing file itself as long as the directory exists.
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            initFile(filePath, fileName);
        }

        // one writer at a time
        synchronized (this) {
            FileOutputStream fos = null;
            try {
                // The lock is on the singleton, so this write cannot interleave with writes from
                // ThreadPool tasks or from writeFileUserList. Opening the stream truncates the old
                // file before the new content is built, and the stream is closed in finally
                // whether or not building succeeded.
                fos = new FileOutputStream(file);
                XmlSerializer xmlSerializer = buildUserListXmlSerializer(fos, beans, version);
                if (xmlSerializer != null) {
                    xmlSerializer.flush();
                }
            } catch (FileNotFoundException e) {
                DebugLog.e(TAG, "writeUserBeans", e);
            } catch (IOException e) {
                DebugLog.e(TAG, "writeUserBeans", e);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    DebugLog.e(TAG, "writeUserBeans", e);
                }
            }
        }
    }

    /**
     * Writes the whole document to fos and returns the serializer without flushing it, or returns
     * null on error. Example: a type 1 bean with pkg a.b becomes an item carrying type 1, clone
     * false, pkg a.b and its alias as attributes, with a.b as its text. The item sits inside a
     * list whose type comes from getListType, inside resources carrying the version. Type 0 items
     * carry the alias as text, types 1 and 2 carry the pkg, and other types carry no text;
     * readUserBeans applies the reverse mapping.
     */
    private XmlSerializer buildUserListXmlSerializer(FileOutputStream fos, List<EntryBean> beans,
            int version) {
        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory
                    .newInstance().newSerializer();
            xmlSerializer.setOutput(fos, EDGE_PANEL_CHARSET);
            // Passing true for standalone writes the XML declaration with the UTF-8 encoding set
            // on the line above.
            xmlSerializer.startDocument(null, true);
            xmlSerializer.startTag(null, TAG_RESOURCES);
            xmlSerializer.attribute(null, ATTR_VERSION, String.valueOf(version));
            xmlSerializer.startTag(null, TAG_LIST);
            xmlSerializer.attribute(null, ATTR_TYPE, getListType());

            // iterate over a snapshot of the list
            CopyOnWriteArrayList<EntryBean> nowList = new CopyOnWriteArrayList<>(beans);
            for (EntryBean bean : nowList) {
                if (bean == null) {
                    continue;
                }
                xmlSerializer.startTag(null, TAG_ITEM);
                xmlSerializer.attribute(null, ATTR_TYPE, String.valueOf(bean.getType()));
                xmlSerializer.attribute(null, ATTR_CLONE, String.valueOf(bean.isCloned()));
                xmlSerializer.attribute(null, ATTR_PKG, String.valueOf(bean.getPkg()));
                xmlSerializer.attribute(null, ATTR_ALIAS, String.valueOf(bean.getAlias()));
                switch (bean.getType()) {
                    case 0:
                        xmlSerializer.text(bean.getAlias());
                        break;
                    case 1:
                    case 2:
                        xmlSerializer.text(bean.getPkg());
                        break;
                    default:
                        break;
                }
                xmlSerializer.endTag(null, TAG_ITEM);
            }
            xmlSerializer.endTag(null, TAG_LIST);
            xmlSerializer.endTag(null, TAG_RESOURCES);
            xmlSerializer.endDocument();

            return xmlSerializer;
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "buildUserListXmlSerializer", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "buildUserListXmlSerializer", e);
        }

        return null;
    }

    /**
     * Returns true only when this call created the file; an existing file or any failure gives
     * false. A failure to make the directory is only logged, and createNewFile then throws an
     * IOException, which is logged too.
     */
    private boolean initFile(String dir, String name) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "initFile", "dir = " + dir.replace("com.coloros.smartsidebar", "*****")
                    + ", fileName = " + name);
        }

        File file = new File(dir);
        if (!file.exists()) {
            try {
                if (!file.mkdirs()) {
                    DebugLog.d(TAG, "initFile", "failed create dir");
                } else {
                    DebugLog.d(TAG, "initFilecreate dir");
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "initFile", e);
            }
        }

        file = new File(dir, name);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    DebugLog.d(TAG, "initFilefile.createNewFile() failed");
                } else {
                    return true;
                }
            } catch (IOException e) {
                DebugLog.e(TAG, "initFile", e);
            }
        }

        return false;
    }

    /**
     * The exp variant takes precedence over light, which takes precedence over normal. For
     * example, if both flags are set the type is exp.
     */
    private String getListType() {
        String type;
        if (CommonFeatureOption.sIsVersionExp) {
            type = ATTR_TYPE_VALUE_EXP;
        } else if (CommonFeatureOption.sIsLightOS) {
            type = ATTR_TYPE_VALUE_LIGHT;
        } else {
            type = ATTR_TYPE_VALUE_NORMAL;
        }

        DebugLog.d(TAG, "getListType=" + type);
        return type;
    }

    /**
     * Merges new bundled defaults into beans when the bundled version is above the version of the
     * local default copy. A default entry is added only if contains finds it neither in the
     * previous local defaults nor in beans. Each one is inserted at index 0, so they end up
     * reversed at the front: new defaults C then E with beans [B] give [E, C, B]. The local
     * default copy is then overwritten with the full bundled list and version, so the same entries
     * aren't offered again on the next load.
     */
    private void checkUpdate(Context context, List<EntryBean> beans) {
        final List<EntryBean> defaultBeans = new ArrayList<>();
        int defaultVersion = readDefaultUser(context, defaultBeans);

        final List<EntryBean> localDefaultBeans = new ArrayList<>();
        int localDefaultVersion = readLocalDefaultUser(context, localDefaultBeans);

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "checkUpdate", "size = " + beans.size() + ", defaultVersion = "
                    + defaultVersion + ", localDefaultVersion = " + localDefaultVersion);
        }

        if (defaultVersion > localDefaultVersion) {
            defaultBeans.stream().filter(bean -> !localDefaultBeans.contains(bean))
                    .filter(bean -> !beans.contains(bean))
                    .forEach(bean -> beans.add(0, bean));
            writeLocalDefaultUser(context, defaultBeans, defaultVersion);
        }
    }

    /**
     * Saves the bundled defaults as the local copy only when none exists, so an existing copy and
     * its version are kept for later checkUpdate comparisons.
     */
    private void writeDefaultUserlist(Context context) {
        final String filePath = context.getFilesDir().getPath()
                + File.separator + FILE_DIRECTORY;
        final File defaultFile = new File(filePath, FILE_ENTRY_DEFAULT);
        if (defaultFile.exists()) {
            return;
        }

        final List<EntryBean> defaultBeans = new ArrayList<>();
        int defaultVersion = readDefaultUser(context, defaultBeans);

        writeLocalDefaultUser(context, defaultBeans, defaultVersion);
    }
}
