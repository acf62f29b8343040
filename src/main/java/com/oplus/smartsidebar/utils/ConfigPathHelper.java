/*
 * Loads and saves side-panel entry lists as XML. One source is a user list of EntryBean items kept
 * in a private file under the app's files directory; the others are default lists and protect
 * lists bundled as XML resources. Every reader walks an XmlPullParser and uses only the list whose
 * type attribute matches getListType(), which is also the type buildUserListXmlSerializer writes.
 * loadUserList stores the version it reads in the shared version field, and writeUserList,
 * writeFileUserList and writeUserListToXml write that field back, so a load is expected before
 * them. File writes go through writeUserBeans, which holds the instance lock.
 */
package com.oplus.smartsidebar.utils;

import com.coloros.smartsidebar.R;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.helpers.FloatAssistantDataHelper;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * FileUtil
 */
public class ConfigPathHelper {
    private static final String TAG = "CalvoVoFileUtil";

    /**
     * Name of the saved user list; every caller here places it in the edge_panel folder under
     * getFilesDir().
     */
    private static final String FILENAME_USER = "coloros_ep_entry_user.xml";

    /**
     * Relative folder path joined with the platform separator, giving Setting/SmartSideBar on
     * Android.
     */
    public static final String SETTING_DIR = "Setting" + File.separator + "SmartSideBar";

    /**
     * Version last read by loadUserList. writeUserList and writeFileUserList write it back out, so
     * it stays 0 until a load has run.
     */
    public int version = 0;

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance.
     */
    public static volatile ConfigPathHelper sInstance = null;
    /**
     * Optional and assigned from outside; when set, writeLocalUserFile asks it to refresh its
     * provider after each write.
     */
    public FloatAssistantDataHelper floatAssistantDataHelper;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two racing threads from each creating one.
     */
    public static ConfigPathHelper getInstance() {
        if (sInstance == null) {
            synchronized (ConfigPathHelper.class) {
                if (sInstance == null) {
                    sInstance = new ConfigPathHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Creates the folder and an empty file if they are missing. Returns true only when this call
     * created the file, and false when it already existed or could not be created. A failed mkdirs
     * is only logged, so createNewFile then fails and that IOException is logged.
     */
    public final boolean initFile(String path, String filename)  {
        if (DebugLog.isDebuggable()) {
            // Part of the path is masked before logging, and only in debuggable builds.
            DebugLog.d(TAG, "initFile", "dir = " + path.replace("com.coloros.smartsidebar","*****") + ", fileName = " + filename);
        }
        File dir = new File(path);
        File file = new File(path, filename);
        if (!dir.exists()) {
            try {
                if (!dir.mkdirs()) {
                    DebugLog.d(TAG, "initFile", "failed create dir");
                } else {
                    DebugLog.d(TAG, "initFilecreate dir");
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "initFile", e);
            }
        }
        boolean result = false;
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    DebugLog.d(TAG, "initFilefile.createNewFile() failed");
                } else {
                    result = true;
                }
            } catch (IOException e) {
                DebugLog.e(TAG, "initFile", e);
            }
            // Reached only when the file was missing, so the result reflects whether createNewFile
            // succeeded.
            return result;
        } else {
            return false;
        }
    }

    /**
     * Always writes to FILENAME_USER under the given folder, then notifies the helper. Any
     * exception from the helper is caught and logged, so a provider failure does not escape to the
     * executor thread that runs this.
     */
    public final void writeLocalUserFile(String path, List<EntryBean> beans, int version, Context context) {
        writeUserBeans(path, FILENAME_USER, beans, version);
        if (floatAssistantDataHelper != null) {
            try {
                DebugLog.d(TAG, "writeLocalUser", "updateFloatAssistProvider");
                floatAssistantDataHelper.updateFloatAssistProvider(context);
            } catch (Exception e) {
                DebugLog.e(TAG, "writeLocalUser", e);
            }
        }
    }

    /**
     * A null path or null list returns without touching the file. An empty list still produces a
     * full document with an empty list element.
     */
    public void writeUserBeans(String path, String filename, List<EntryBean> beans, int version) {
        if (path == null || beans == null) {
            return;
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeUserBeans", "path = " + path.replace("com.coloros.smartsidebar","*****")
                + ", fileName = " + filename + ", size = " + beans.size() + ", version = " + version);
        }
        File file = new File(path, filename);
        if (!file.exists()) {
            initFile(path, filename);
        }
        // Locks the singleton so two writers cannot interleave output in the same file; the
        // FileOutputStream truncates the old content first.
        synchronized (this) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                XmlSerializer serializer = buildUserListXmlSerializer(fos, beans, version);
                if (null != serializer) {
                    // Output is pushed to the stream only here; buildUserListXmlSerializer leaves
                    // flushing to the caller, and a null serializer means serialization failed.
                    serializer.flush();
                }
            } catch (FileNotFoundException e) {
                DebugLog.e(TAG, "writeUserBeans", e);
            } catch (IOException e) {
                DebugLog.e(TAG, "writeUserBeans", e);
            } finally {
                // Closed in finally so the descriptor is released even after a write error.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        DebugLog.e(TAG, "writeUserBeans", e);
                    }
                }
            }
        }
    }

    /**
     * Writes a whole document to fos and returns the unflushed serializer, or null on error. For
     * one bean of type 1 the output looks like resources version="3", then list type="normal",
     * then an item with type, clone, pkg, act and alias attributes whose text is the package.
     */
    public final XmlSerializer buildUserListXmlSerializer(FileOutputStream fos, List<EntryBean> beans,
        int version) {
        try {
            XmlSerializer serializer  = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.startTag(null, "resources");
            serializer.attribute(null, "version", String.valueOf(version));
            // Uses the same list type the readers match, so a file written here is found again by
            // readUserBeans on the same device variant.
            String listType = getListType();
            serializer.startTag(null, "list");
            serializer.attribute(null, "type", listType);
            // Iterates a snapshot copy of the caller's list; null entries are skipped.
            CopyOnWriteArrayList<EntryBean> listCopy = new CopyOnWriteArrayList<>(beans);
            for (EntryBean bean : listCopy) {
                if (bean == null) {
                    continue;
                }
                serializer.startTag(null, "item");
                // String.valueOf turns a null field into the literal text null rather than
                // omitting the attribute.
                serializer.attribute(null, "type", String.valueOf(bean.getType()));
                serializer.attribute(null, "clone", String.valueOf(bean.isCloned()));
                serializer.attribute(null, "pkg", String.valueOf(bean.getPkg()));
                serializer.attribute(null, "act", String.valueOf(bean.getActivity()));
                serializer.attribute(null, "alias", String.valueOf(bean.getAlias()));
                // Element text mirrors a key field: the alias for type 0 and the package for types
                // 1 and 2, while other types get no text. readUserBeans falls back to this text
                // when the matching attribute is empty.
                switch (bean.getType()) {
                    case 0:
                        serializer.text(bean.getAlias());
                        break;
                    case 2:
                    case 1:
                        serializer.text(bean.getPkg());
                        break;
                }
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "list");
            serializer.endTag(null, "resources");
            serializer.endDocument();
            return serializer;
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "buildUserListXmlSerializer", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "buildUserListXmlSerializer", e);
        }
        return null;
    }


    /**
     * Appends entries from the bundled protect list into the caller's four lists. If any list is
     * null, nothing is read. The lists are not cleared, so calling twice adds everything twice.
     */
    public void loadDefaultProtect(Context context, List<String> minimizeActivities,
        List<String> exitActivities, List<String> minimizePackages, List<String> exitPackages) {
        if (minimizeActivities == null || exitActivities == null || minimizePackages == null || exitPackages == null) {
            return;
        }
        DebugLog.d(TAG, "loadDefaultProtect");
        readProtectList(context.getResources().getXml(R.layout.coloros_ep_protect_list),
            minimizeActivities, exitActivities, minimizePackages, exitPackages);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "loadDefaultProtect", " minimizeActivities.size = " + minimizeActivities.size()
                + " exitActivities.size = " + exitActivities.size() + " minimizePackages.size = "
                + minimizePackages.size() + " exitPackages.size = " + exitPackages.size());
        }
    }

    /**
     * Sends each item's text to one of four lists chosen by the scope and action of the enclosing
     * list element. For example, a list with scope package and action exit sends item x to
     * exitPackages. Returns the resources version, or 0 if none.
     */
    public final int readProtectList(XmlPullParser parser, List<String> minimizeActivities, List<String> exitActivities,
        List<String> minimizePackages, List<String> exitPackages) {
        DebugLog.d(TAG, "readProtectList");
        int version = 0;
        List<String> list = null;
        try {
            // Steps from the document start to the first event before the loop reads event types.
            parser.next();
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("resources".equals(tagName)) {
                            // ver stays -1 when the attribute is missing or not numeric, since
                            // parsing an empty string throws; version then keeps its earlier
                            // value.
                            int ver = -1;
                            int attrCount = parser.getAttributeCount();
                            String attrValue = "";
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                if ("version".equals(attrName)) {
                                    attrValue = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                            try {
                                ver = Integer.parseInt(attrValue);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readProtectList, Invalid data: version = " + attrValue);
                            }
                            if (ver != -1) {
                                version = ver;
                            }
                        } else if ("list".equals(tagName)) {
                            String scope = null;
                            String action = null;
                            int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                if ("scope".equals(attrName)) {
                                    scope = parser.getAttributeValue(i);
                                } else if ("action".equals(attrName)) {
                                    action = parser.getAttributeValue(i);
                                }
                            }
                            // A list whose scope and action match none of the four pairs leaves
                            // list null, so its items are ignored.
                            if ("activity".equals(scope) && "minimize".equals(action)) {
                                list = minimizeActivities;
                            } else if ("activity".equals(scope) && "exit".equals(action)) {
                                list = exitActivities;
                            } else if ("package".equals(scope) && "minimize".equals(action)) {
                                list = minimizePackages;
                            } else if ("package".equals(scope) && "exit".equals(action)) {
                                list = exitPackages;
                            }
                        } else if ("item".equals(tagName) && list != null) {
                            // nextText reads the element's text and leaves the parser on the
                            // item's end tag, so the loop's next() resumes after the item; empty
                            // text is dropped.
                            String itemName = parser.nextText();
                            if (!TextUtils.isEmpty(itemName)) {
                                list.add(itemName);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        // Reset at each list end so items outside any list are not added to the
                        // last list.
                        if ("list".equals(endTagName) && list != null) {
                            list = null;
                        }
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } catch (FileNotFoundException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } catch (IOException e) {
            DebugLog.e(TAG, "readProtectList", e);
        } finally {
            // Resource parsers are closed here to release them; other parser types are left to the
            // caller.
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
        return version;
    }

    /**
     * Reads the bundled recent-entry defaults through readUserBeans, so only the list matching
     * getListType() counts, at most 20 entries are kept, and the returned version is discarded.
     */
    public List<EntryBean> loadDefaultRecentList() {
        List<EntryBean> beans = new ArrayList<>();
        DebugLog.d(TAG, "loadDefaultRecentList start");
        readUserBeans(App.sContext.getResources().getXml(R.layout.ep_entry_recent_default),
            beans);
        DebugLog.d(TAG, "loadDefaultRecentList", "beans.size = " + beans.size());
        return beans;
    }

    /**
     * entryXml is an XML resource id; item strings from the list that matches getListType() are
     * appended to list without clearing it.
     */
    public void loadDefaultEntry(Context context, List<String> list, int entryXml) {
        if (list == null) {
            return;
        }
        DebugLog.d(TAG, "loadDefaultEntry");
        readEntryList(context.getResources().getXml(entryXml), list);
        DebugLog.d(TAG, "loadDefaultEntry", "list.size = " + list.size());
    }

    /**
     * Prefers the saved user file and falls back to the bundled default only when the file is
     * missing. The version field is set from whichever source was read, and it is -1 when the
     * saved file has no complete matching list.
     */
    public void loadUserList(Context context, List<EntryBean> beans, List<EntryBean> origin) {
        if (beans == null) {
            return;
        }
        DebugLog.d(TAG, "loadUserList");
        String path = context.getFilesDir().getPath() + File.separator + "edge_panel";
        File file = new File(path, FILENAME_USER);
        List<EntryBean> list = new ArrayList<>();
        if (file.exists()) {
            version = readLocalUser(file, list);
        } else {
            version = readDefaultUser(context, list);
        }
        beans.clear();
        // distinct keeps the first occurrence of each bean in order, as decided by EntryBean's
        // equals, and beans is replaced rather than appended to.
        beans.addAll(list.stream().distinct().collect(Collectors.toList()));

        if (origin != null) {
            origin.clear();
            // origin becomes a separate list holding the same deduplicated entries, for later
            // comparison by callers.
            origin.addAll(beans);
        }
        DebugLog.d(TAG, "loadUserList", "beans.size = " + beans.size());
    }

    /**
     * TextUtils.equals yields false when the package is null; the bean itself must not be null.
     */
    public static boolean isMmsEntry(EntryBean eb) {
        return TextUtils.equals(eb.getPkg(), "com.android.mms");
    }

    /**
     * Reads the bundled default user list. When the operator feature flag is set, it then removes
     * every entry whose package matches isMmsEntry.
     */
    public final int readDefaultUser(Context context, List<EntryBean> beans) {
        DebugLog.d(TAG, "readDefaultUser");
        int version = readUserBeans(context.getResources().getXml(R.layout.coloros_ep_entry_user),
            beans);
        if (CalvoVoFeatureOption.IS_OPERATOR_ORANGE) {
            beans.removeIf(eb -> isMmsEntry(eb));
        }
        DebugLog.d(TAG, "readDefaultUser", "beans.size = " + beans.size());
        return version;
    }

    /**
     * A missing file is logged and gives version 0 with beans unchanged; the opened stream is
     * closed by readLocalUserStream.
     */
    public final int readLocalUser(File file, List<EntryBean> beans) {
        DebugLog.d(TAG, "readLocalUser");
        int version = 0;
        try {
            version = readLocalUserStream(new FileInputStream(file), beans);
        } catch (FileNotFoundException e) {
            DebugLog.e(TAG, "readLocalUser", e);
        }
        return version;
    }

    /**
     * Parses a user list from any file stream, such as the saved file or a descriptor passed to
     * writeFileUserList. Returns the value from readUserBeans, which is -1 when no complete
     * matching list is found. If the parser factory fails, it returns 0.
     */
    public final int readLocalUserStream(FileInputStream fis, List<EntryBean> beans) {
        if (fis == null) {
            return 0;
        }
        DebugLog.d(TAG, "readLocalUser");
        int version = 0;
        try {
            XmlPullParser parserUser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the stream.
            parserUser.setInput(fis, null);
            version = readUserBeans(parserUser, beans);
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readLocalUser", e);
        } finally {
            try {
                // Closed here because readUserBeans closes only resource parsers, never plain
                // streams.
                fis.close();
            } catch (IOException e) {
                DebugLog.e(TAG, "readLocalUser", e);
            }
        }
        DebugLog.d(TAG, "readLocalUser", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Reads only the first list whose type equals getListType() and stops at its end tag. Other
     * lists are skipped. Returns the resources version, or -1 when the document ends before that
     * list closes or on a parse error. After an IO error it returns the version read so far.
     */
    public final int readUserBeans(XmlPullParser parser, List<EntryBean> beans) {
        DebugLog.d(TAG, "readUserBeans");
        if (parser == null) {
            return 0;
        }
        // Stays 0 when the resources tag has no usable version attribute.
        int version = 0;
        String targetListType = getListType();
        // start is set on entering the target list; hit is set at its end tag and stops the loop,
        // so later lists and items are never read.
        boolean start = false;
        boolean hit = false;
        try {
            parser.next();
            int type = parser.getEventType();
            while (!hit && type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("resources".equals(tagName)) {
                            int ver = -1;
                            int attrCount = parser.getAttributeCount();
                            String attrValue = "";
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                if ("version".equals(attrName)) {
                                    attrValue = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                            try {
                                ver = Integer.parseInt(attrValue);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readUserBeans, Invalid data: version = " + attrValue);
                            }
                            if (ver != -1) {
                                version = ver;
                            }
                        } else if ("list".equals(tagName) && !start) {
                            int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                if ("type".equals(attrName)) {
                                    String attrValue = parser.getAttributeValue(i);
                                    if (targetListType.equals(attrValue)) {
                                        start = true;
                                    }
                                }
                            }
                        } else if ("item".equals(tagName) && start) {
                            // Defaults: type -1, not cloned, empty strings; attributes that are
                            // absent keep these values.
                            int typeEb = -1;
                            boolean isClone = false;
                            String pkgEb = "";
                            String actEb = "";
                            String aliasEb = "";
                            String text = "";
                            String cloneText = "";
                            String typeText = "";
                            int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                switch (attrName) {
                                    case "type":
                                        typeText = parser.getAttributeValue(i);
                                        break;
                                    case "clone":
                                        cloneText = parser.getAttributeValue(i);
                                        break;
                                    case "pkg":
                                        text = parser.getAttributeValue(i);
                                        break;
                                    case "act":
                                        actEb = parser.getAttributeValue(i);
                                        break;
                                    case "alias":
                                        aliasEb = parser.getAttributeValue(i);
                                        break;
                                }
                            }
                            // Attributes are read first because nextText moves the parser off the
                            // start tag onto the item's end tag.
                            String itemText = parser.nextText();
                            try {
                                // A missing or non-numeric type leaves typeEb at -1, which takes
                                // the default branch below.
                                typeEb = Integer.parseInt(typeText);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readUserBeans, Invalid data: type = " + typeEb);
                            }
                            // parseBoolean gives true only for true in any letter case; a missing
                            // attribute gives false.
                            isClone = Boolean.parseBoolean(cloneText);
                            // Fills gaps from the element text. Type 1 with pkg="" and text com.x
                            // gives package com.x. Type 0 with no alias takes its alias from the
                            // text, and type 0 always keeps the pkg attribute as its package.
                            switch (typeEb) {
                                case 0:
                                    if (TextUtils.isEmpty(aliasEb)) {
                                        aliasEb = itemText;
                                        pkgEb = text;
                                    } else {
                                        pkgEb = text;
                                    }
                                    break;
                                case 2:
                                case 1:
                                    if (TextUtils.isEmpty(text)) {
                                        pkgEb = itemText;
                                    } else {
                                        pkgEb = text;
                                    }
                                    break;
                                default:
                                    pkgEb = text;
                                    break;
                            }
                            EntryBean eb = EntryBean.Factory.createSimpleBean(aliasEb, pkgEb, actEb, typeEb, isClone);

                            // Keeps at most 20 entries and drops null results from the factory.
                            // Parsing still runs to the list's end tag, so a longer list still
                            // counts as complete.
                            if (eb != null && beans.size() < 20) {
                                beans.add(eb);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("list".equals(endTagName) && start) {
                            hit = true;
                        }
                        break;
                }
                type = parser.next();
            }
            // -1 tells callers such as writeFileUserList that no complete target list was found;
            // beans may already hold items from a list that never closed.
            if (!hit) {
                DebugLog.d(TAG, "readUserBeans", "not finished");
                return -1;
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "readUserBeans", e);
            return -1;
        } catch (IOException e) {
            // An IO error falls through and returns the version read so far, not -1.
            DebugLog.e(TAG, "readUserBeans", e);
        } finally {
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
        DebugLog.d(TAG, "readUserBeans", "beans.size = " + beans.size());
        return version;
    }

    /**
     * Runs the same scan as readUserBeans, but collects only non-empty item text as strings, with
     * no size cap. It returns the version whether or not the target list was found.
     */
    public final int readEntryList(XmlPullParser parser, List<String> list) {
        DebugLog.d(TAG, "readEntryList");
        if (parser == null) {
            return 0;
        }
        int version = 0;
        String targetListType = getListType();
        boolean start = false;
        boolean hit = false;
        try {
            parser.next();
            int type = parser.getEventType();
            while (!hit && type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("resources".equals(tagName)) {
                            int ver = -1;
                            int attrCount = parser.getAttributeCount();
                            String attrValue = "";
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                if ("version".equals(attrName)) {
                                    attrValue = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                            try {
                                ver = Integer.parseInt(attrValue);
                            } catch (NumberFormatException e) {
                                DebugLog.d(TAG, "readEntryList, Invalid data: version = " + attrValue);
                            }
                            if (ver != -1) {
                                version = ver;
                            }
                        } else if ("list".equals(tagName) && !start) {
                            int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i);
                                if ("type".equals(attrName)) {
                                    String attrValue = parser.getAttributeValue(i);
                                    if (targetListType.equals(attrValue)) {
                                        start = true;
                                    }
                                }
                            }
                        } else if ("item".equals(tagName) && start) {
                            String itemText = parser.nextText();
                            if (!TextUtils.isEmpty(itemText)) {
                                list.add(itemText);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if ("list".equals(endTagName) && start) {
                            hit = true;
                        }
                        break;
                }
                type = parser.next();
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
     * Defaults to normal, becomes light on the light OS flag, and becomes exp on the export flag
     * even when the light flag is also set.
     */
    public final String getListType() {
        String listType = "normal";
        if (CommonFeatureOption.sIsLightOS) {
            listType = "light";
        }
        if (CommonFeatureOption.sIsVersionExp) {
            listType = "exp";
        }
        DebugLog.d(TAG, "getListType=" + listType);
        return listType;
    }

    /**
     * The path is built on the calling thread, and the write runs later on the shared scheduled
     * executor. beans is used on that thread, so callers should pass a list nobody else changes;
     * writeUserList passes a fresh copy.
     */
    public final void writeLocalUserAsync(Context context, List<EntryBean> beans, int version) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeLocalUser", "beans.size = " + beans.size() + ", version = " + version);
        }
        String path = context.getFilesDir().getPath() + File.separator + "edge_panel";
        ThreadUtil.instance.getScheduledExecutor().execute(() -> writeLocalUserFile(path, beans, version, context));
    }

    /**
     * origin is updated right away with the deduplicated list, while the file write happens later
     * on the executor, using the version held in the field.
     */
    public void writeUserList(Context context, List<EntryBean> beans, List<EntryBean> origin) {
        DebugLog.d(TAG, "writeUserList", "beans.size = " + beans.size());
        origin.clear();
        origin.addAll(beans.stream().distinct().collect(Collectors.toList()));
        writeLocalUserAsync(context, new ArrayList<>(origin), version);
    }

    /**
     * Imports a user list from a descriptor and saves it as the local user file only when the
     * parse found a complete matching list. It keeps at most 20 entries and stamps them with
     * this.version, not the version read from the descriptor.
     */
    public void writeFileUserList(Context context, FileDescriptor fd) {
        if (fd == null) {
            DebugLog.d(TAG, "writeFileUserList", "fileDescriptor is null");
            return;
        }
        List<EntryBean> list = new ArrayList<>();
        // readLocalUserStream closes this stream, and with it the descriptor it wraps.
        int version = readLocalUserStream(new FileInputStream(fd), list);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "writeFileUserList size is " + list.size() + ", version = " + version);
        }
        if (version != -1) {
            String path = context.getFilesDir().getPath() + File.separator + "edge_panel";
            writeUserBeans(path, FILENAME_USER, list, this.version);
        }
    }

    /**
     * Loads the current user list, which also refreshes the version field, and serializes it to
     * the caller's stream. The stream is flushed but not closed; the caller owns it.
     */
    public void writeUserListToXml(Context context, FileOutputStream fos) {
        List<EntryBean> list = new ArrayList<>();
        loadUserList(context, list, null);
        XmlSerializer serializer = buildUserListXmlSerializer(fos, list, version);
        if (null != serializer) {
            try {
                serializer.flush();
            } catch (IOException e) {
                DebugLog.e(TAG, "writeUserListToXml", e);
            }
        }
    }

    /**
     * Decodes the whole file as UTF-8. Any failure returns an empty string, so a missing file and
     * an empty file look the same.
     */
    public String getTextFromFile(String path) {
        String text;
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            text = new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.e(TAG, "getTextFromFile", e);
            text = "";
       }
       return text;
    }

    public String getFromAssets(Context context, String path) {
        // StringBuffer collects the lines; readLine strips each terminator, and a newline is
        // appended after every line, so CRLF input comes back with plain newlines and the result
        // always ends with one.
        StringBuffer buffer = new StringBuffer("");
        InputStream in = null;
        BufferedReader bufR = null;
        try {
            String line = "";
            in = context.getResources().getAssets().open(path);
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            bufR = new BufferedReader(isr);
            while ((line = bufR.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getFromAssets", e);
        } finally {
            try {
                // in is closed before bufR; both are wrapped in one try, so an error closing in
                // skips closing bufR and is only logged.
                if (in != null) {
                    in.close();
                }
                if (bufR != null) {
                    bufR.close();
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "getFromAssets", e);
            }
        }
        // Whatever was read before a failure is still returned
        return buffer.toString();
    }
}
