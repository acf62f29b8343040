/*
 * Loads two package-name block lists from an XML config row in a content provider, keeps them in
 * memory for lookups, and saves the raw XML to app-private storage. update starts a worker thread
 * that fetches the row whose filtername matches the config name. It then clears both lists and
 * parses background_pkg and pocket_pkg elements into them, and finally writes the XML to a file.
 * The clear-and-parse step holds the instance monitor, the same lock the two isContains methods
 * take, so a lookup sees either the old lists or the fully parsed new ones. Until the first update
 * parses something, every lookup returns false.
 */
package com.coloros.calvovo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BgToolBlockListUtils {
    private static final String BACKGROUND_PKG = "background_pkg";
    private static final String BGTOOL_BLOCKLIST_CONFIG_FILE = "realme_bg_blocklist_config";
    private static final Uri CONTENT_URI = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
    private static final String COLUMN_NAME_XML = "xml";
    private static final String POCKET_PKG = "pocket_pkg";
    private static final String TAG = "BgToolBlockListUtils";
    /**
     * Holds background_pkg texts in document order, duplicates included; it is guarded by the
     * instance monitor.
     */
    private ArrayList<String> mBgBlockListApp = new ArrayList<>();
    /**
     * Holds pocket_pkg texts with the same ordering and locking rules as mBgBlockListApp.
     */
    private ArrayList<String> mPocketBlockListApp = new ArrayList<>();

    /**
     * The instance is built only when this holder class is first initialized, that is on the first
     * getInstance call, and the JVM makes that initialization happen once across threads.
     */
    public static class SingletonHolder {
        private static final BgToolBlockListUtils sInstance = new BgToolBlockListUtils();

        private SingletonHolder() {
        }
    }

    public static BgToolBlockListUtils getInstance() {
        return SingletonHolder.sInstance;
    }

    private BgToolBlockListUtils() {
    }

    /**
     * Returns the xml column of the first matching row. It returns null when the cursor is null,
     * has no rows, or any exception occurs; the cursor is closed on every path.
     */
    private String getDataFromProvider(Context context, String filterName) {
        Cursor query = null;
        try {
            String xml = null;
            query = context.getContentResolver().query(CONTENT_URI, new String[]{COLUMN_NAME_XML}, "filtername=\"" + filterName + "\"", null, null);
            // Only the first row is read; any further matching rows are ignored.
            if (query == null || !query.moveToFirst()) {
                DebugLog.d(TAG, "The Filtrate app cursor is null !!!  filterName=" + filterName);
            } else {
                xml = query.getString(query.getColumnIndex(COLUMN_NAME_XML));
                DebugLog.d(TAG, "getDataFromProvider: " + xml);
            }
            return xml;
        } catch (Exception e) {
            DebugLog.e(TAG, "getDataFromProvider", e);
            return null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * A null context, name or content writes nothing, so when update passes a failed fetch (null)
     * the previously saved file stays as it was.
     */
    private void saveStrToFile(Context context, String fileName, String content) {
        if (context == null) {
            return;
        }
        if (fileName == null) {
            return;
        }
        if (content == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File file = new File(filesDir, fileName);
        if (!file.exists()) {
            try {
                // A failed create is only logged; writing still goes ahead, and FileOutputStream
                // creates the file itself if it can.
                file.createNewFile();
            } catch (IOException e) {
                DebugLog.d(TAG, "saveStrToFile: " + e.getMessage());
            }
        }
        writeStrToFile(file, content);
    }

    /**
     * Replaces the whole file content with the UTF-8 bytes of content. I/O errors are logged and never
     * thrown.
     */
    private static void writeStrToFile(File file, String content) {
        if (file == null) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.flush();
        } catch (IOException e) {
            DebugLog.e(TAG, "writeStrToFile", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, "writeStrToFile", e);
                }
            }
        }
    }

    /**
     * Appends to the lists and never clears them, so the caller must clear first, as update does.
     * Tags are matched by name at any nesting depth, and other tags are skipped. A parse error
     * stops the loop but keeps entries added before it.
     */
    private void parserConfigXmlValue(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        try {
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            newPullParser.setInput(new StringReader(xml));
            // 1 = END_DOCUMENT, 2 = START_TAG
            for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                if (eventType == 2) {
                    if (newPullParser.getName().equals(BACKGROUND_PKG)) {
                        // nextText returns the element's text and leaves the parser on its
                        // END_TAG, so the loop's next() continues after the element. An element
                        // containing a child tag makes nextText throw, which ends the whole parse.
                        String nextText = newPullParser.nextText();
                        if (nextText != null) {
                            this.mBgBlockListApp.add(nextText);
                            DebugLog.d(TAG, "bg: " + nextText);
                        }
                    } else if (newPullParser.getName().equals(POCKET_PKG)) {
                        String nextText = newPullParser.nextText();
                        if (nextText != null) {
                            this.mPocketBlockListApp.add(nextText);
                            DebugLog.d(TAG, "pocket: " + nextText);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "parserConfigXmlValue: " + e.getMessage());
        }
    }

    /**
     * Exact, case-sensitive match by a linear List.contains scan; it waits while an update is
     * clearing and parsing.
     */
    public synchronized boolean isContainsBgPkg(String packageName) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isContainsBgPkg: " + CalvoVoUtils.formatPkgName(packageName) + ",size: " + this.mBgBlockListApp.size());
        }
        return this.mBgBlockListApp.contains(packageName);
    }

    /**
     * Same matching and locking as isContainsBgPkg, but against the pocket list.
     */
    public synchronized boolean isContainsPocketPkg(String packageName) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isContainsPocketPkg: " + CalvoVoUtils.formatPkgName(packageName) + ",size: " + this.mPocketBlockListApp.size());
        }
        return this.mPocketBlockListApp.contains(packageName);
    }

    /**
     * Returns at once. Each call starts its own thread, so overlapping calls each clear and
     * reparse, and the last one to take the lock decides the lists.
     */
    public void update(final Context context) {
        new Thread() {
            @Override
            public void run() {
                String dataFromProvider = BgToolBlockListUtils.this.getDataFromProvider(context, BgToolBlockListUtils.BGTOOL_BLOCKLIST_CONFIG_FILE);
                // Clearing happens whatever the fetch returned, so a null or empty provider
                // result leaves both lists empty.
                synchronized (BgToolBlockListUtils.this) {
                    BgToolBlockListUtils.this.mBgBlockListApp.clear();
                    BgToolBlockListUtils.this.mPocketBlockListApp.clear();
                    BgToolBlockListUtils.this.parserConfigXmlValue(dataFromProvider);
                }
                // Saving runs outside the lock, so lookups are not blocked by file I/O.
                BgToolBlockListUtils.this.saveStrToFile(context, BgToolBlockListUtils.BGTOOL_BLOCKLIST_CONFIG_FILE, dataFromProvider);
                DebugLog.d(BgToolBlockListUtils.TAG, "update, bg: " + BgToolBlockListUtils.this.mBgBlockListApp.size() + ", pocket: " + BgToolBlockListUtils.this.mPocketBlockListApp.size());
            }
        }.start();
    }
}
