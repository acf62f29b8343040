/*
 * Reads and writes the sidebar entry lists as XML: a user list and a snapshot of the default list
 * in the app's edge_panel files folder, plus read-only entry, recent and protect lists from
 * bundled XML resources. Reading goes through readUserBeans, which takes the first list whose type
 * matches the build flavour from getListType, builds EntryBean objects from each item's attributes
 * or text, and returns the version from the resources tag. Writing goes through writeUserBeans and
 * buildUserListXmlSerializer, either on the caller thread or on the MainHandlerHolder executor
 * through writeLocalUser and writeLocalDefaultUser. The singleton keeps mLocalUserVersion, which
 * loadUserList and readLocalUserOnFloatAssistant set and which writeUserList, writeFileUserList
 * and writeUserListToXml write back, so a load should come before writes for the stored version to
 * carry over.
 */
package com.oplus.view.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.helpers.FloatAssistantDataHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.smartsidebar.R;
import com.oplus.view.data.entrybeans.models.beans.EntryBean;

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

import threading.MainHandlerHolder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Read and write operation of specific xml files
 */
public class CalvoVoFileUtil {

    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance never
     * hands out a reference to a half-built instance.
     */
    private static volatile CalvoVoFileUtil sInstance = null;

    // utf-8
    private static final String EDGE_PANEL_CHARSET = "UTF-8";

    // xml tag
    private static final String TAG_RESOURCES = "resources";

    // xml tag
    private static final String TAG_LIST = "list";

    // xml tag
    private static final String TAG_ITEM = "item";

    // Default directory name
    private static final String FILE_DIRECTORY = "edge_panel";

    private static final String TAG = "CalvoVoFileUtil";

    // Default file name
    private static final String FILE_ENTRY_DEFAULT = "coloros_ep_entry_default.xml";

    // User file name
    private static final String FILE_ENTRY_USER = "coloros_ep_entry_user.xml";

    public static final String SETTING_FOLDER = "Setting";

    /**
     * Attribute names on item, list and resources tags; pkg, alias, clone and type go on every
     * written item, while value is only a key in the map read by covertMapToEntryBean.
     */
    private static final String ATTR_PKG = "pkg";

    private static final String ATTR_ALIAS = "alias";

    private static final String ATTR_CLONE = "clone";

    private static final String ATTR_TYPE = "type";

    private static final String ATTR_VERSION = "version";

    private static final String ATTR_VALUE = "value";

    /**
     * Scope and action are only read in readProtectList, where their pair picks one of the four
     * output lists.
     */
    private static final String ATTR_SCOPE = "scope";

    private static final String ATTR_ACTION = "action";

    /**
     * List type values from getListType; a file is read back only by a build whose flavour gives
     * the same value.
     */
    private static final String ATTR_TYPE_VALUE_NORMAL = "normal";

    private static final String ATTR_TYPE_VALUE_EXP = "exp";

    private static final String ATTR_TYPE_VALUE_LIGHT = "light";

    /**
     * Scope and action values matched in readProtectList, for example scope package with action
     * exit selects exitPackages.
     */
    private static final String ATTR_SCOPE_VALUE_ACTIVITY = "activity";

    private static final String ATTR_SCOPE_VALUE_PACKAGE = "package";

    private static final String ATTR_ACTION_VALUE_MINIMIZE = "minimize";

    private static final String ATTR_ACTION_VALUE_EXIT = "exit";

    /**
     * Invalid value of attributes
     */
    private static final int NON_CONTENT_VERSION = -1;

    /**
     * Version used when there is no parser, no file, or no version attribute that parses to a
     * value other than -1.
     */
    private static final int VERSION = 0;

    /**
     * Joins SETTING_FOLDER and a subfolder with the platform separator, so the result is a
     * relative path and not a full one.
     */
    public static final String SIDEBAR_BACKUP_RESTORE_FOLDER = SETTING_FOLDER + File.separator + "SmartSideBar";

    public static final String SIDEBAR_BACKUP_RESTORE_SETTINGS_XML = "smartsidebar.xml";

    public static final String SIDEBAR_BACKUP_RESTORE_USER_XML = "userlist.xml";

    /**
     * When non-null, writeLocalUser calls it after each asynchronous user list write, on the
     * executor thread.
     */
    private FloatAssistantDataHelper mFloatAssistantDataHelper;

    /**
     * Version of the user list as last loaded; written back unchanged by writeUserList,
     * writeFileUserList and writeUserListToXml.
     */
    private int mLocalUserVersion = VERSION;

    /**
     * Singleton mode
     */
    private CalvoVoFileUtil() {
    }

    /**
     * Writes a whole document into the stream and returns the serializer so the caller can flush
     * it; returns null after a parser or IO error, and anything already written stays in the
     * stream. The caller owns the stream and must close it. Output is one resources element
     * carrying the version, one list element carrying the flavour type, and one item per non-null
     * bean.
     */
    private XmlSerializer buildUserListXmlSerializer(FileOutputStream outputStream, List<EntryBean> beans, int version) {
        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            // bind xml to desc.
            xmlSerializer.setOutput(outputStream, EDGE_PANEL_CHARSET);
            // A null encoding reuses the charset given to setOutput; true marks the document as
            // standalone.
            xmlSerializer.startDocument(null, true);
            // Start tag resources
            xmlSerializer.startTag(null, TAG_RESOURCES);
            // Stored as a decimal string that the resources branch of readUserBeans parses back
            // with Integer.parseInt.
            xmlSerializer.attribute(null, ATTR_VERSION, String.valueOf(version));
            // Start tag list
            xmlSerializer.startTag(null, TAG_LIST);
            // The reader keeps only a list whose type equals its own getListType result, so this
            // tag ties the file to the current flavour.
            xmlSerializer.attribute(null, ATTR_TYPE, getListType());
            // Start tag item
            for (EntryBean bean : new CopyOnWriteArrayList<>(beans)) {
                // Null entries are skipped, so the item count can be lower than beans.size().
                if (bean == null) {
                    continue;
                }
                xmlSerializer.startTag(null, TAG_ITEM);
                xmlSerializer.attribute(null, ATTR_TYPE, String.valueOf(bean.getType()));
                xmlSerializer.attribute(null, ATTR_CLONE, String.valueOf(bean.isCloned()));
                // String.valueOf turns a null pkg or alias into the text "null" in the attribute.
                xmlSerializer.attribute(null, ATTR_PKG, String.valueOf(bean.getPkg()));
                xmlSerializer.attribute(null, ATTR_ALIAS, String.valueOf(bean.getAlias()));
                // item text: package for types 1 and 2, alias for type 0
                switch (bean.getType()) {
                    case 1:
                    case 2:
                        xmlSerializer.text(bean.getPkg());
                        break;
                    case 0:
                        xmlSerializer.text(bean.getAlias());
                        break;
                    // Other types get no text; readers then rely only on the pkg and alias
                    // attributes.
                    default:
                        break;
                }
                xmlSerializer.endTag(null, TAG_ITEM);
            }
            // End tag list
            xmlSerializer.endTag(null, TAG_LIST);
            // End tag resources
            xmlSerializer.endTag(null, TAG_RESOURCES);
            xmlSerializer.endDocument();
            return xmlSerializer;
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "buildUserListXmlSerializer", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "buildUserListXmlSerializer", e);
        }
        // Callers take null as failure and skip the flush.
        return null;
    }

    /**
     * Merges newly shipped default entries into beans when the bundled default list has a higher
     * version than the local snapshot, then refreshes the snapshot. Entries that were in the old
     * snapshot are not added again, so defaults the user removed earlier stay removed; membership
     * uses EntryBean equality.
     */
    private void checkUpdate(Context context, List<EntryBean> beans) {
        List<EntryBean> defaultBeans = new ArrayList<>();
        // Version of the bundled resource list; may be -1 when it has no list for this flavour.
        int defaultVersion = readDefaultUser(context, defaultBeans);
        List<EntryBean> localDefaultBeans = new ArrayList<>();
        // Version of the stored snapshot, 0 when the file does not exist.
        int localDefaultVersion = readLocalDefaultUser(context, localDefaultBeans);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "checkUpdate", "size = " + beans.size() + ", defaultVersion = " + defaultVersion
                + ", localDefaultVersion = " + localDefaultVersion);
        }
        // Only a strictly higher bundled version triggers a merge. Example: bundled version 2 with
        // new entries A then B, snapshot version 1 without them, so A is put at index 0 and then
        // B, and the list starts B, A.
        if (defaultVersion > localDefaultVersion) {
            defaultBeans
                .stream()
                .filter(bean -> !localDefaultBeans.contains(bean) && !beans.contains(bean))
                .forEach(bean -> beans.add(0, bean));
            // Writing the snapshot with the new version stops the same entries from being merged
            // on the next call; the write runs later on the executor.
            writeLocalDefaultUser(context, defaultBeans, defaultVersion);
        }
    }

    /**
     * Builds a bean from a map keyed by the attribute names, with the same fallback rules as the
     * item branch of readUserBeans. Any exception, such as a missing or non-numeric type making
     * parseInt throw, is logged and gives null.
     */
    private EntryBean covertMapToEntryBean(Map<String, String> map) {
        try {
            String typeStr = map.get(ATTR_TYPE);
            String cloneStr = map.get(ATTR_CLONE);
            String pkg = map.get(ATTR_PKG);
            String alias = map.get(ATTR_ALIAS);
            String value = map.get(ATTR_VALUE);
            int type = Integer.parseInt(typeStr);
            boolean isClone = Boolean.parseBoolean(cloneStr);
            // Example: type 3 with an empty pkg and value x gives pkg x and a bean of type 2; type
            // 0 with an empty alias takes the alias from value.
            switch (type) {
                case 1:
                case 2:
                case 3:
                    if (TextUtils.isEmpty(pkg)) {
                        pkg = value;
                    }
                    break;
                case 0:
                    if (TextUtils.isEmpty(alias)) {
                        alias = value;
                    }
                    break;
                default:
                    break;
            }
            // type 3 is stored as type 2
            return EntryBean.Factory.createSimpleBean(alias, pkg, type == 3 ? 2 : type, isClone);
        } catch (Exception e) {
            DebugLog.e(TAG, "covertMapToEntryBean", e);
            return null;
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once created, and the second
     * check inside the lock stops two threads both constructing.
     */
    public static CalvoVoFileUtil getInstance() {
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
     * Picks the list type for this build; the exp flag wins over the light flag when both are set,
     * and normal is the fallback. Logs on every call, and every read and write calls it.
     */
    private String getListType() {
        String listType;
        if (CommonFeatureOption.sIsVersionExp) {
            listType = ATTR_TYPE_VALUE_EXP;
        } else if (CommonFeatureOption.sIsLightOS) {
            listType = ATTR_TYPE_VALUE_LIGHT;
        } else {
            listType = ATTR_TYPE_VALUE_NORMAL;
        }
        DebugLog.d(TAG, "getListType=" + listType);
        return listType;
    }

    /**
     * init file
     */
    private boolean initFile(String path, String name) {
        // The package name is masked in the path before logging.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "initFile", "dir = " + path.replace("com.coloros.smartsidebar", "*****") + ", fileName = " + name);
        }
        boolean isSuccess = false;
        // Creates the whole directory chain when missing; failures are only logged, and the file
        // creation below then fails too.
        File file = new File(path);
        if (!file.exists()) {
            try {
                boolean createDir = file.mkdirs();
                if (!createDir) {
                    DebugLog.d(TAG, "initFile", "failed create dir");
                } else {
                    DebugLog.d(TAG, "initFilecreate dir");
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "initFile", e);
            }
        }
        // Returns true only when this call created the file; an existing file or a failed create
        // gives false. writeUserBeans ignores the result.
        final File userFile = new File(path, name);
        if (!userFile.exists()) {
            try {
                boolean createFile = userFile.createNewFile();
                if (!createFile) {
                    DebugLog.d(TAG, "initFilefile.createNewFile() failed");
                } else {
                    isSuccess = true;
                }
            } catch (IOException e) {
                DebugLog.e(TAG, "initFile", e);
            }
        }
        return isSuccess;
    }

    /**
     * Reads the bundled user list resource through readUserBeans and returns its version, which is
     * -1 if the resource has no list for this flavour.
     */
    private int readDefaultUser(Context context, List<EntryBean> beans) {
        DebugLog.d(TAG, "readDefaultUser");
        int version = readUserBeans(
            context.getResources().getXml(R.xml.coloros_ep_entry_user),
                beans
        );
        // The removal runs after parsing, so under this flag the list can end up below the 20
        // entry cap applied in readUserBeans.
        if (CalvoVoFeatureOption.IS_OPERATOR_ORANGE) {
            beans.removeIf(bean -> TextUtils.equals(bean.getPkg(), "com.android.mms"));
        }
        DebugLog.d(TAG, "readDefaultUser", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Read and parse an entry list xml file, filling data into list
     * @param xmlPullParser xml file
     * @param list fill entry list
     */
    private int readEntryList(XmlPullParser xmlPullParser, List<String> list) {
        // Same walk as readUserBeans, but each item's text is added as a string and no -1 is
        // returned; the version from the resources tag, or 0, is returned even when no list
        // matched.
        DebugLog.d(TAG, "readEntryList");

        // A null parser leaves list untouched and gives the default version 0.
        if (null == xmlPullParser) {
            return VERSION;
        }

        int version = VERSION;

        String type = getListType();

        try {
            boolean isFinished = false;
            boolean isMatch = false;
            // The first next() moves past the start of document, so the loop begins at the first
            // tag.
            xmlPullParser.next();
            int eventType = xmlPullParser.getEventType();
            // Ends at the close of the first matching list or at the end of the document,
            // whichever comes first.
            while (!isFinished && eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = xmlPullParser.getName();
                        // Example: version "3" sets 3; a missing attribute leaves temp empty,
                        // parseInt throws, and the version stays 0; "-1" parses but equals
                        // NON_CONTENT_VERSION and is ignored too.
                        if (TAG_RESOURCES.equals(tagName)) {
                            int count = xmlPullParser.getAttributeCount();
                            String temp = "";
                            for (int i = 0; i < count; i++) {
                                if (ATTR_VERSION.equals(xmlPullParser.getAttributeName(i))) {
                                    temp = xmlPullParser.getAttributeValue(i);
                                    break;
                                }
                            }
                            int parsedVersion;
                            try {
                                parsedVersion = Integer.parseInt(temp);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readEntryList, Invalid data: version = " + temp);
                                parsedVersion = NON_CONTENT_VERSION;
                            }
                            if (parsedVersion != NON_CONTENT_VERSION) {
                                version = parsedVersion;
                            }
                        } else if (TAG_LIST.equals(tagName) && !isMatch) {
                            int count = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_TYPE.equals(xmlPullParser.getAttributeName(i))) {
                                    if (type.equals(xmlPullParser.getAttributeValue(i))) {
                                        isMatch = true;
                                    }
                                }
                            }
                        } else if (TAG_ITEM.equals(tagName) && isMatch) {
                            // get value,and store it.
                            String entryName = xmlPullParser.nextText();
                            if (!TextUtils.isEmpty(entryName)) {
                                list.add(entryName);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String tagName = xmlPullParser.getName();
                        // Only the end of the matched list stops the loop; ends of other lists and
                        // of items are passed over.
                        if (TAG_LIST.equals(tagName) && isMatch) {
                            isFinished = true;
                        }
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readEntryList", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "readEntryList", e);
        } finally {
            // Resource parsers are closed here; for stream-based parsers the stream is closed by
            // readLocalUser.
            if (xmlPullParser instanceof XmlResourceParser) {
                ((XmlResourceParser) xmlPullParser).close();
            }
        }

        DebugLog.d(TAG, "readEntryList", "list.size = " + list.size());

        return version;
    }

    /**
     * Reads the stored snapshot of the default list; 0 when the file does not exist, and -1 when
     * it has no list for this flavour.
     */
    private int readLocalDefaultUser(Context context, List<EntryBean> beans) {
        DebugLog.d(TAG, "readLocalDefaultUser");
        String path = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        File file = new File(path, FILE_ENTRY_DEFAULT);
        int version = VERSION;
        if (file.exists()) {
            version = readLocalUser(file, beans);
        }
        DebugLog.d(TAG, "readLocalDefaultUser", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Opens the file and hands the stream to the stream overload, which closes it; a file that
     * cannot be opened gives 0 and no beans.
     */
    private int readLocalUser(File file, List<EntryBean> beans) {
        DebugLog.d(TAG, "readLocalUser");
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            return readLocalUser(inputStream, beans);
        } catch (FileNotFoundException e) {
            DebugLog.e(TAG, "readLocalUser", e);
        }
        return VERSION;
    }

    /**
     * Reads the user list file from another package's files folder through a package context,
     * stores its version in mLocalUserVersion and merges new defaults with checkUpdate. Returns
     * true whenever the file exists, even if parsing added nothing; a package that is not
     * installed gives false.
     */
    private boolean readLocalUserOnFloatAssistant(Context context, List<EntryBean> beans) {
        boolean success = false;
        try {
            String targetPackage = "com.coloros.floatassistant";
            Context targetContext = context.createPackageContext(targetPackage, Context.CONTEXT_IGNORE_SECURITY);
            String path = targetContext.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
            File file = new File(path, FILE_ENTRY_USER);
            if (file.exists()) {
                success = true;
                mLocalUserVersion = readLocalUser(file, beans);
                checkUpdate(context, beans);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "loadUserList", e);
        }
        return success;
    }

    /**
     * Read and parse xml file(coloros_ep_protect_list.xml only), filling data into list
     * @param xmlPullParser xml file
     * @param minimizeActivities protect minimize activity list to fill data
     * @param exitActivities protect exit activity list to fill data
     * @param minimizePackages protect minimize package list to fill data
     * @param exitPackages protect exit package list to fill data
     */
    private int readProtectList(XmlPullParser xmlPullParser,
                               List<String> minimizeActivities,
                               List<String> exitActivities,
                               List<String> minimizePackages,
                               List<String> exitPackages) {
        // Walks the whole document, unlike the user list readers, sending each item's text to the
        // list picked by its enclosing list tag; returns the version from the resources tag, or 0.
        DebugLog.d(TAG, "readProtectList");

        int version = VERSION;
        // Target for item text; null outside a list whose scope and action pair is known, so items
        // there are dropped.
        List<String> currentList = null;

        try {
            xmlPullParser.next();
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = xmlPullParser.getName();
                        if (TAG_RESOURCES.equals(tagName)) {
                            int count = xmlPullParser.getAttributeCount();
                            String temp = "";
                            for (int i = 0; i < count; i++) {
                                if (ATTR_VERSION.equals(xmlPullParser.getAttributeName(i))) {
                                    temp = xmlPullParser.getAttributeValue(i);
                                    break;
                                }
                            }
                            int parsedVersion;
                            try {
                                parsedVersion = Integer.parseInt(temp);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readProtectList, Invalid data: version = " + temp);
                                parsedVersion = NON_CONTENT_VERSION;
                            }
                            if (parsedVersion != NON_CONTENT_VERSION) {
                                version = parsedVersion;
                            }
                        } else if (TAG_LIST.equals(tagName)) {
                            String scope = null;
                            String action = null;
                            int count = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_SCOPE.equals(xmlPullParser.getAttributeName(i))) {
                                    scope = xmlPullParser.getAttributeValue(i);
                                } else if (ATTR_ACTION.equals(xmlPullParser.getAttributeName(i))) {
                                    action = xmlPullParser.getAttributeValue(i);
                                }
                            }
                            if (ATTR_SCOPE_VALUE_ACTIVITY.equals(scope) && ATTR_ACTION_VALUE_MINIMIZE.equals(action)) {
                                currentList = minimizeActivities;
                            } else if (ATTR_SCOPE_VALUE_ACTIVITY.equals(scope) && ATTR_ACTION_VALUE_EXIT.equals(action)) {
                                currentList = exitActivities;
                            } else if (ATTR_SCOPE_VALUE_PACKAGE.equals(scope) && ATTR_ACTION_VALUE_MINIMIZE.equals(action)) {
                                currentList = minimizePackages;
                            } else if (ATTR_SCOPE_VALUE_PACKAGE.equals(scope) && ATTR_ACTION_VALUE_EXIT.equals(action)) {
                                currentList = exitPackages;
                            }
                        } else if (TAG_ITEM.equals(tagName) && currentList != null) {
                            // get value,and store it.
                            String entryName = xmlPullParser.nextText();
                            if (!TextUtils.isEmpty(entryName)) {
                                currentList.add(entryName);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String tagName = xmlPullParser.getName();
                        // Reset so items after this list, or in a later list with an unknown pair,
                        // are not added to the previous target.
                        if (TAG_LIST.equals(tagName) && currentList != null) {
                            currentList = null;
                        }
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } catch (FileNotFoundException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } finally {
            if (xmlPullParser instanceof XmlResourceParser) {
                ((XmlResourceParser) xmlPullParser).close();
            }
        }
        return version;
    }

    /**
     * Builds beans from the first list matching getListType. Returns -1 when no matching list was
     * closed, for example a file written on an "exp" build and read on a normal one. In that case
     * no beans are added. A parser error also returns -1. On an IO error it returns the version
     * read so far and keeps the beans added before the error.
     */
    private int readUserBeans(XmlPullParser xmlPullParser, List<EntryBean> beans) {
        DebugLog.d(TAG, "readUserBeans");

        if (null == xmlPullParser) {
            return VERSION;
        }

        // Stays 0 unless a resources tag carries a version that parses to a value other than -1.
        int version = VERSION;

        String type = getListType();

        try {
            boolean isFinished = false;
            boolean isMatch = false;
            // Moves past the start of document so the loop starts at the first tag.
            xmlPullParser.next();
            int eventType = xmlPullParser.getEventType();
            while (!isFinished && eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = xmlPullParser.getName();
                        if (TAG_RESOURCES.equals(tagName)) {
                            int count = xmlPullParser.getAttributeCount();
                            String temp = "";
                            for (int i = 0; i < count; i++) {
                                if (ATTR_VERSION.equals(xmlPullParser.getAttributeName(i))) {
                                    temp = xmlPullParser.getAttributeValue(i);
                                    break;
                                }
                            }
                            int parsedVersion;
                            try {
                                parsedVersion = Integer.parseInt(temp);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readUserBeans, Invalid data: version = " + temp);
                                parsedVersion = NON_CONTENT_VERSION;
                            }
                            if (parsedVersion != NON_CONTENT_VERSION) {
                                version = parsedVersion;
                            }
                        } else if (TAG_LIST.equals(tagName) && !isMatch) {
                            int count = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if (ATTR_TYPE.equals(xmlPullParser.getAttributeName(i))) {
                                    if (type.equals(xmlPullParser.getAttributeValue(i))) {
                                        isMatch = true;
                                    }
                                }
                            }
                        } else if (TAG_ITEM.equals(tagName) && isMatch) {
                            // Attributes default to empty strings, so a missing attribute is
                            // treated like an empty one by the fallbacks below.
                            String typeStr = "";
                            String cloneStr = "";
                            String pkg = "";
                            String alias = "";
                            int count = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                switch (xmlPullParser.getAttributeName(i)) {
                                    case ATTR_TYPE:
                                        typeStr = xmlPullParser.getAttributeValue(i);
                                        break;
                                    case ATTR_CLONE:
                                        cloneStr = xmlPullParser.getAttributeValue(i);
                                        break;
                                    case ATTR_PKG:
                                        pkg = xmlPullParser.getAttributeValue(i);
                                        break;
                                    case ATTR_ALIAS:
                                        alias = xmlPullParser.getAttributeValue(i);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Item text is the fallback for pkg or alias; nextText leaves the
                            // parser on the item's end tag.
                            String value = xmlPullParser.nextText();
                            // -1 marks a missing or invalid type; it goes to the default branch
                            // and is passed to the factory as it is.
                            int entryType = NON_CONTENT_VERSION;
                            try {
                                entryType = Integer.parseInt(typeStr);
                            } catch (NumberFormatException e) {
                                entryType = NON_CONTENT_VERSION;
                                DebugLog.d(TAG, "readUserBeans, Invalid data: type = " + entryType);
                            }
                            // Anything other than "true", ignoring case, including an empty
                            // string, gives false.
                            boolean isClone = Boolean.parseBoolean(cloneStr);
                            // Example: type 1 with empty pkg and text x gives pkg x; type 0 with
                            // empty alias and text y gives alias y; other types keep the
                            // attributes as read.
                            switch (entryType) {
                                case 1:
                                case 2:
                                case 3:
                                    if (TextUtils.isEmpty(pkg)) {
                                        pkg = value;
                                    }
                                    break;
                                case 0:
                                    if (TextUtils.isEmpty(alias)) {
                                        alias = value;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // type 3 is stored as type 2
                            EntryBean entryBean = EntryBean.Factory.createSimpleBean(alias, pkg, entryType == 3 ? 2 : entryType, isClone);
                            // At most 20 entries, and entries already in beans count toward the
                            // cap. Example: a file with 25 items into an empty list keeps the
                            // first 20; the rest are still parsed but dropped.
                            if (entryBean != null && beans.size() < 20) {
                                beans.add(entryBean);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String tagName = xmlPullParser.getName();
                        if (TAG_LIST.equals(tagName) && isMatch) {
                            isFinished = true;
                        }
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }

            // Reached the end of the document without closing a matching list, so the beans list
            // is left as it was.
            if (!isFinished) {
                // parsing failed
                DebugLog.d(TAG, "readUserBeans", "not finished");
                return NON_CONTENT_VERSION;
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readUserBeans", e);
            return NON_CONTENT_VERSION;
        } catch (IOException e) {
            // An IO error falls through and returns the version read so far, with the beans added
            // before it.
            DebugLog.e(TAG, "readUserBeans", e);
        } finally {
            if (xmlPullParser instanceof XmlResourceParser) {
                ((XmlResourceParser) xmlPullParser).close();
            }
        }

        DebugLog.d(TAG, "readUserBeans", "beans.size = " +  beans.size());

        return version;
    }

    /**
     * Writes the default snapshot only when it does not exist yet, taking the bundled list and its
     * version; later refreshes come from checkUpdate.
     */
    private void writeDefaultUserlist(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        File file = new File(path, FILE_ENTRY_DEFAULT);
        if (file.exists()) {
            return;
        }
        List<EntryBean> beans = new ArrayList<>();
        // The version can be -1 when the resource has no list for this flavour, and it is stored
        // like that.
        int version = readDefaultUser(context, beans);
        writeLocalDefaultUser(context, beans, version);
    }

    /**
     * Writes the default snapshot on the executor thread; the lambda reads the given list when the
     * task runs, not when it is queued.
     */
    private void writeLocalDefaultUser(Context context, List<EntryBean> beans, int version) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeLocalDefaultUser", "beans.size = " + beans.size() + ", version = " + version);
        }
        String path = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        MainHandlerHolder.executor.getExecutor().execute(
                () -> writeUserBeans(path, FILE_ENTRY_DEFAULT, beans, version)
        );
    }

    /**
     * Writes the user file on the executor thread and then asks mFloatAssistantDataHelper, if set,
     * to update its provider; exceptions from that call are logged and do not affect the written
     * file.
     */
    private void writeLocalUser(Context context, List<EntryBean> list, int version) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeLocalUser", "beans.size = " + list.size() + ", version = " + version);
        }
        String path = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        MainHandlerHolder.executor.getExecutor().execute(
                () -> {
                    writeUserBeans(path, FILE_ENTRY_USER, list, version);
                    if (mFloatAssistantDataHelper != null) {
                        try {
                            DebugLog.d(TAG, "writeLocalUser", "updateFloatAssistProvider");
                            mFloatAssistantDataHelper.updateFloatAssistProvider(context);
                        } catch (Exception e) {
                            DebugLog.e(TAG, "writeLocalUser", e);
                        }
                    }
                }
        );
    }

    /**
     * Get data from assets file
     * @return file contents
     * @param context Context
     * @param fileName File name
     */
    public String getFromAssets(Context context, String fileName){
        // Returns the asset's text with a newline after every line, including the last, so the
        // result ends with a newline even when the file does not; on any failure it returns what
        // was read before it, or an empty string.
        StringBuffer content = new StringBuffer("");
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream =context.getResources().getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                content.append(temp).append("\n"); //readLine method doesn't return a line terminator,so we need add it by ourselves
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getFromAssets", e);
        } finally {
            // Both the stream and the reader are closed; an exception while closing is only
            // logged.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != bufferedReader) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "getFromAssets", e);
            }
        }
        return content.toString();
    }

    /**
     * Load default entries
     * @param context application context
     * @param list used to fill data
     * @param defaultXml used to read data
     */
    public void loadDefaultEntry(Context context, List<String> list, int defaultXml) {
        // A null list makes this a no-op; otherwise entries are appended to whatever the list
        // holds.
        if (null == list) {
            return;
        }

        DebugLog.d(TAG, "loadDefaultEntry");

        // defaultXml is an XML resource id; the version returned by readEntryList is discarded.
        readEntryList(context.getResources().getXml(defaultXml), list);

        DebugLog.d(TAG, "loadDefaultEntry", "list.size = " + list.size());
    }

    /**
     * Load default protect list
     * @param context application context
     * @param minimizeActivities protect minimize activity list to fill data
     * @param exitActivities protect exit activity list to fill data
     * @param minimizePackages protect minimize package list to fill data
     * @param exitPackages protect exit package list to fill data
     */
    public void loadDefaultProtect(Context context,
                                List<String> minimizeActivities,
                                List<String> exitActivities,
                                List<String> minimizePackages,
                                List<String> exitPackages) {
        // All four lists are required; if any one is null, none of them is filled.
        if (null == minimizeActivities || null == exitActivities || null == minimizePackages || null == exitPackages) {
            return;
        }
        DebugLog.d(TAG, "loadDefaultProtect");

        // Entries are appended, so callers that reload should clear the lists first.
        readProtectList(context.getResources().getXml(R.xml.coloros_ep_protect_list),
                       minimizeActivities,
                       exitActivities,
                       minimizePackages,
                       exitPackages);

        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadDefaultProtect", " minimizeActivities.size = " + minimizeActivities.size()
                    + " exitActivities.size = " + exitActivities.size()
                    + " minimizePackages.size = " + minimizePackages.size()
                    + " exitPackages.size = " + exitPackages.size());
        }

    }

    /**
     * Load Recent default user list
     */
    public List<EntryBean> loadDefaultRecentList() {
        // Uses App.sContext and not a passed context; the version is discarded, and a resource
        // without a list for this flavour gives an empty list.
        List<EntryBean> beans = new ArrayList<>();
        DebugLog.d(TAG, "loadDefaultRecentList start");
        readUserBeans(
            App.sContext.getResources().getXml(R.xml.ep_entry_recent_default),
                beans
        );
        DebugLog.d(TAG, "loadDefaultRecentList", "beans.size = " + beans.size());
        return beans;
    }

    /**
     * Load user list
     * @param context application context
     * @param userBeans used to fill data
     * @param openUserBeans used to fill data
     */
    public void loadUserList(Context context, List<EntryBean> userBeans, List<EntryBean> openUserBeans) {
        // A null userBeans makes this a no-op and leaves mLocalUserVersion unchanged.
        if (null == userBeans) {
            return;
        }

        DebugLog.d(TAG, "loadUserList");

        String path = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
        File file = new File(path, FILE_ENTRY_USER);
        // The stored user file wins over the bundled default; either way its version becomes
        // mLocalUserVersion, which can be -1. Beans are appended, not replaced, so entries already
        // in userBeans count toward the 20 entry cap.
        if (file.exists()) {
            mLocalUserVersion = readLocalUser(file, userBeans);
        } else {
            mLocalUserVersion = readDefaultUser(context, userBeans);
        }
        // openUserBeans is replaced with the same entries as userBeans, holding the same bean
        // objects.
        if (null != openUserBeans) {
            openUserBeans.clear();
            openUserBeans.addAll(userBeans);
        }

        DebugLog.d(TAG, "loadUserList", "beans.size = " + userBeans.size());
    }

    /**
     * Write synchronously
     * @param context application context
     * @param fileDescriptor the FileDescriptor object of restored entries' file
     */
    public void writeFileUserList(Context context, FileDescriptor fileDescriptor) {
        // Restores a user list from a descriptor, synchronously on the caller thread, replacing
        // the stored user file.
        if (fileDescriptor == null) {
            DebugLog.d(TAG, "writeFileUserList", "fileDescriptor is null");
            return;
        }
        List<EntryBean> list = new ArrayList<>();
        // The stream is closed inside readLocalUser, which also closes the descriptor behind it.
        FileInputStream inputStream = new FileInputStream(fileDescriptor);
        int version = readLocalUser(inputStream, list);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeFileUserList size is " + list.size() + ", version = " + version);
        }
        // -1 means no list for this flavour was closed or the parser failed, so nothing is
        // written. Example: a backup made on an exp build restored on a normal build gives -1 and
        // the stored file is kept.
        if (version != NON_CONTENT_VERSION) {
            String path = context.getFilesDir().getPath() + File.separator + FILE_DIRECTORY;
            // The file is written with mLocalUserVersion, the version from the last load, not the
            // version read from the restored file.
            writeUserBeans(path, FILE_ENTRY_USER, list, mLocalUserVersion);
        }
    }

    /**
     * Synchronize write xml files
     * @param path xml files path
     * @param fileName xml file name
     * @param beans data to write
     * @param version editable version
     */
    public void writeUserBeans(String path, String fileName, List<EntryBean> beans, int version) {
        // A null path or list makes this a no-op; a null fileName is not checked here.
        if (null == path || null == beans) {
            return;
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeUserBeans", "path = " + path.replace("com.coloros.smartsidebar", "*****") + ", fileName = " + fileName + ", size = " + beans.size() + ", version = " + version);
        }
        File userFile = new File(path, fileName);
        // Creates missing directories and the file first, since FileOutputStream does not create
        // directories.
        if (!userFile.exists()) {
            initFile(path, fileName);
        }
        // Writes are serialised on the singleton, so writes from the executor and from callers
        // never interleave bytes in one file.
        synchronized (this) {
            FileOutputStream outputStream = null;
            try {
                // Opening the stream truncates the old contents before the new document is
                // written.
                outputStream = new FileOutputStream(userFile);
                XmlSerializer xmlSerializer = buildUserListXmlSerializer(outputStream, beans, version);
                // Flushing pushes any output still held by the serializer before the stream is
                // closed in the finally block.
                if (xmlSerializer != null) {
                    xmlSerializer.flush();
                }
            } catch (FileNotFoundException e) {
                DebugLog.e(TAG, "writeUserBeans", e);
            } catch (IOException e) {
                DebugLog.e(TAG, "writeUserBeans", e);
            } finally {
                try {
                    if (null != outputStream) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    DebugLog.e(TAG, "writeUserBeans", e);
                }
            }
        }
    }

    /**
     * write user list
     * @param context application context
     * @param userBeans new data to fill data list
     * @param openUserBeans list refreshed with the new data
     */
    public void writeUserList(Context context, List<EntryBean> userBeans, List<EntryBean> openUserBeans) {
        // userBeans and openUserBeans must be non-null; there is no null check before they are
        // used.
        DebugLog.d(TAG, "writeUserList", "beans.size = " + userBeans.size());
        // openUserBeans is updated right away on the caller thread, while the file write happens
        // later.
        openUserBeans.clear();
        openUserBeans.addAll(userBeans);
        // A copy is written, so changes the caller makes to userBeans after this call do not reach
        // the file.
        writeLocalUser(context, new ArrayList<>(userBeans), mLocalUserVersion);
    }

    /**
     * Write user list to xml file
     * @param context Context
     * @param fileOutputStream stream the xml is written to
     */
    public void writeUserListToXml(Context context, FileOutputStream fileOutputStream) {
        // Reloads the stored or default list into a fresh list, which also refreshes
        // mLocalUserVersion, and writes it to the caller's stream; the caller must close the
        // stream.
        List<EntryBean> beans = new ArrayList<>();
        loadUserList(context, beans, null);
        XmlSerializer xmlSerializer = buildUserListXmlSerializer(fileOutputStream, beans, mLocalUserVersion);
        if (xmlSerializer != null) {
            try {
                xmlSerializer.flush();
            } catch (IOException e) {
                DebugLog.e(TAG, "writeUserListToXml", e);
            }
        }
    }

    /**
     * Parses a user list from a stream and always closes it, including after a parser setup error;
     * a null stream gives 0.
     */
    private int readLocalUser(FileInputStream fileInputStream, List<EntryBean> beans) {
        if (fileInputStream == null) {
            return VERSION;
        }
        DebugLog.d(TAG, "readLocalUser");
        int version = VERSION;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            // A null encoding lets the parser work out the charset from the stream.
            parser.setInput(fileInputStream, null);
            version = readUserBeans(parser, beans);
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readLocalUser", e);
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                DebugLog.e(TAG, "readLocalUser", e);
            }
        }
        DebugLog.d(TAG, "readLocalUser", "beans.size = " + beans.size());
        return version;
    }
}
