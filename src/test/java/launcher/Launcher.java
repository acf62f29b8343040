/*
 * Runs the app under Robolectric as a scripted device session: run splits the launch property into
 * verbs and performs each one. After every verb it settles the loopers, prints the activities and
 * services the app started, and draws every window added through WindowManager into a screen PNG.
 * start sets up the device's settings, providers, installed apps and bound services before it
 * creates CalvoVoService, and stop destroys that service again; both keep it in a static field
 * because the app's singletons outlive a test. settle is how time passes between steps, and the
 * loopback servers that verbs start stay in static fields until the run ends.
 */
package launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: starts the program as the system would under Robolectric, then runs the verbs given in
 * -Dlaunch (separated by ';'), printing each window the app added and writing PNGs to
 * target/launcher/. Not a test of its own; run it with
 * mvn -q test -Dtest=Launcher -Dlaunch="start;png" (-Dlauncher.log=true also prints the app's log)
 *
 * Verbs: start | png | wait:MS | call:AUTHORITY:METHOD[:ARG[:KEY=VALUE,...]] |
 * activity:ACTION[:KEY=VALUE,...] | broadcast:ACTION[:KEY=VALUE,...] | touch:X,Y |
 * drag:X1,Y1,X2,Y2 | hold:X1,Y1,X2,Y2 | setting:secure|system|global:KEY=VALUE | media:NAME:MIME | type:TEXT |
 * share:MIME:TEXT_OR_MEDIA_NAMES | drop:MIME:TEXT_OR_MEDIA_NAME | signin:SSOID | server[:NAME:TEXT] |
 * query:AUTHORITY/PATH | use:PKG[,PKG...] | services[:recommend:PKG[,PKG...]|:scene:PKG:NAME:ACTION] | texts
 * | backup:DIR | restore:DIR | reset | screen:off|on | feature:NAME[=VALUE] | update:VERSIONCODE[:VERSIONNAME] | voice
 * (activity: takes an activity's class name too)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Class names of the services the app binds; start routes each bindService to a created
     * instance of them through connect.
     */
    static final String UI_SERVICE = "com.oplus.smartsidebar.panelview.calvovo.UIService";
    static final String PRIORITY_SERVICE = "com.oplus.smartsidebar.panelview.calvovo.PriorityService";
    /** The service of the last start; the app's singletons outlive a test, as a process would not. */
    private static org.robolectric.android.controller.ServiceController<? extends Service> sService;
    /** The transfer server's replacement, once a server verb has started it. */
    private static loopback.TransferServer sServer;
    /**
     * Output directory, which -Dlauncher.out can change; shot numbers the screen PNGs so every
     * verb in a run writes its own file.
     */
    private final File out = new File(System.getProperty("launcher.out", "target/launcher"));
    private int shot;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        if (Boolean.getBoolean("launcher.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // The default script is start then png; empty verbs from a doubled or trailing ';' are
        // skipped.
        for (String verb : System.getProperty("launch", "start;png").split(";")) {
            verb = verb.trim();
            if (verb.isEmpty()) {
                continue;
            }
            System.out.println("> " + verb);
            // Limit -1 keeps trailing empty fields, so call:a:m: has an empty ARG at index 3,
            // which is sent as null. Verbs whose last part may itself hold ':' split the raw verb
            // again with a limit.
            String[] p = verb.split(":", -1);
            switch (p[0]) {
                case "backup":
                case "restore":
                    // Everything after the first ':' is the directory, so a path that holds ':'
                    // stays whole.
                    backupRestore(p[0].equals("backup"), verb.split(":", 2)[1]);
                    break;
                case "reset":
                    reset();
                    break;
                case "screen":
                    // The screen turns off or on (the power button): the power manager tells its listeners.
                    android.os.OplusPowerManager.setScreenOn(p[1].equals("on"));
                    break;
                case "feature":
                    feature(p[1]);
                    break;
                // Without VERSIONNAME the version code's text is used as the name.
                case "update":
                    // The self-update service offers a newer version of the app.
                    sau.KeyFilter.getInstance(app()).offerUpdate(app().getPackageName(), Long.parseLong(p[1]),
                            p.length > 2 ? p[2] : p[1], "", 1024 * 1024);
                    break;
                case "voice":
                    voice();
                    break;
                case "start":
                    start();
                    break;
                // png does nothing itself: every verb ends by drawing the windows, so png just
                // records the current state.
                case "png":
                    break;
                case "wait":
                    // Advances the main looper's clock by MS and runs what falls due, then settles
                    // as usual.
                    ShadowLooper.idleMainLooper(Long.parseLong(p[1]), java.util.concurrent.TimeUnit.MILLISECONDS);
                    settle();
                    break;
                case "call":
                    // In call:AUTHORITY:METHOD:ARG:EXTRAS, e.g. call:x.y:get::k=1 sends a null arg
                    // and a bundle holding the int k = 1; the reply is printed with its keys
                    // sorted.
                    Bundle extras = p.length > 4 ? bundle(p[4]) : null;
                    Bundle reply = app().getContentResolver().call(Uri.parse("content://" + p[1]), p[2],
                            p.length > 3 && !p[3].isEmpty() ? p[3] : null, extras);
                    System.out.println("  reply " + describe(reply));
                    break;
                case "activity":
                    // ACTION may be an activity's class name instead; startActivity falls back to
                    // that.
                    startActivity(p[1], p.length > 2 ? bundle(p[2]) : null);
                    break;
                case "broadcast":
                    // The extras come from the raw verb split with a limit, so values may hold ':'
                    // as data=package:NAME does.
                    broadcast(p[1], p.length > 2 ? verb.split(":", 3)[2] : "");
                    break;
                case "touch": {
                    String[] c = p[1].split(",");
                    // A touch is a drag from a point to itself, which touch turns into a press and
                    // a lift with no moves.
                    touch(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[0]), Float.parseFloat(c[1]));
                    break;
                }
                case "drag": {
                    String[] c = p[1].split(",");
                    touch(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]));
                    break;
                }
                case "hold": {
                    String[] c = p[1].split(",");
                    // hold is the drag with a long press at the first point before it moves.
                    touch(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3]), true);
                    break;
                }
                case "setting": {
                    // The value is everything after the second ':', split at the first '=', so a
                    // value may hold both; any table name but system or global writes the secure
                    // table.
                    String[] kv = verb.split(":", 3)[2].split("=", 2);
                    if (p[1].equals("system")) {
                        Settings.System.putString(app().getContentResolver(), kv[0], kv[1]);
                    } else if (p[1].equals("global")) {
                        Settings.Global.putString(app().getContentResolver(), kv[0], kv[1]);
                    } else {
                        Settings.Secure.putString(app().getContentResolver(), kv[0], kv[1]);
                    }
                    break;
                }
                case "media": {
                    // A file the user has on the device, as the media store lists it: the file is
                    // written first (an image a small picture), so the row names a file that exists.
                    File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_DOWNLOADS), p[1]);
                    // The Download folder may not exist yet in the storage that start set up.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream os = new FileOutputStream(file)) {
                        if (p[2].startsWith("image/")) {
                            // An image gets a small real JPEG that a decoder can read; any other
                            // type gets 2048 zero bytes.
                            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                            picture.eraseColor(Color.rgb(220, 120, 60));
                            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                        } else {
                            os.write(new byte[2048]);
                        }
                    }
                    android.content.ContentValues values = new android.content.ContentValues();
                    // DATA holds the absolute path and RELATIVE_PATH the folder; DATE_MODIFIED is
                    // in seconds, one minute in the past.
                    values.put(android.provider.MediaStore.MediaColumns.DATA, file.getPath());
                    values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, "Download/");
                    values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, p[1]);
                    values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, p[2]);
                    values.put(android.provider.MediaStore.MediaColumns.SIZE, file.length());
                    values.put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 - 60);
                    // The row goes into the external volume's files table, which mediaUri searches
                    // by display name.
                    app().getContentResolver().insert(android.provider.MediaStore.Files.getContentUri(
                            android.provider.MediaStore.VOLUME_EXTERNAL), values);
                    break;
                }
                case "type": {
                    // Types into the text field that has the focus in the topmost shown window.
                    View top = topShownWindow();
                    // findFocus gives null when nothing in the window has the focus, which ends in
                    // the message below.
                    View focused = top == null ? null : top.findFocus();
                    if (focused instanceof android.widget.EditText) {
                        ((android.widget.EditText) focused).setText(p[1]);
                    } else {
                        System.out.println("  no text field has the focus");
                    }
                    break;
                }
                case "share":
                    share(p[1], verb.split(":", 3)[2]);
                    break;
                case "drop":
                    drop(p[1], verb.split(":", 3)[2]);
                    break;
                // The token is built from the SSOID, so each id signs in with its own token.
                case "signin":
                    // The user signs in to the account on the device (the sign-in stand-in answers
                    // signed in from now on).
                    com.heytap.msp.sdk.AccountSdk.signIn(p[1], "token-" + p[1], "CN");
                    break;
                case "texts":
                    // What a screen reader reads: the texts each shown window shows, in view order,
                    // once the frames due have run (as for the PNG written after it).
                    settle();
                    // Hidden windows are left out; texts also skips hidden views inside a shown
                    // window.
                    for (View window : windows()) {
                        if (window.getVisibility() == View.VISIBLE) {
                            System.out.println("  " + window.getClass().getSimpleName() + ":");
                            texts(window);
                        }
                    }
                    break;
                case "server":
                    // server alone starts the server if needed and prints what it holds; with
                    // NAME, everything after the second ':' is the file's text.
                    server(p.length > 2 ? p[1] : null, p.length > 2 ? verb.split(":", 3)[2] : null);
                    break;
                case "query":
                    // Everything after "query:" is AUTHORITY/PATH, so the path may hold ':'.
                    query(verb.substring("query:".length()));
                    break;
                case "use":
                    use(p[1].split(","));
                    break;
                case "services":
                    // services alone starts the servers and prints their request counts; recommend
                    // or scene adds to them first.
                    services(p.length > 1 ? p[1] : "", p.length > 2 ? verb.split(":", 3)[2] : "");
                    break;
                default:
                    throw new IllegalArgumentException("unknown verb " + verb);
            }
            // Every verb ends here: settle, then drain the started intents so each is printed
            // once, under the verb that caused it, then draw all windows.
            settle();
            for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
                System.out.println("  started activity " + started.toUri(0));
                printCarried(started);
            }
            for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
                System.out.println("  started service " + started.toUri(0));
            }
            printWindows(verb);
        }
        // The servers are stopped after the last verb and the fields cleared, so a later run in
        // the same JVM starts them again.
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        // sRecommend alone marks all three servers as started, since services starts them
        // together.
        if (sRecommend != null) {
            sRecommend.stop();
            sSceneRules.stop();
            sConfig.stop();
            sRecommend = null;
        }
    }

    /**
     * The intent that a started chooser carries (EXTRA_INTENT) and its stream URIs (EXTRA_STREAM,
     * one or a list), which toUri(0) leaves out.
     */
    private static void printCarried(Intent started) {
        // An intent that carries no EXTRA_INTENT prints nothing more.
        Intent carried = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (carried == null) {
            return;
        }
        System.out.println("    carrying " + carried.toUri(0));
        Object stream = carried.getExtras() == null ? null : carried.getExtras().get(Intent.EXTRA_STREAM);
        // EXTRA_STREAM is one Uri for ACTION_SEND and a list for ACTION_SEND_MULTIPLE; either way
        // one line is printed per Uri.
        for (Object uri : stream instanceof List ? (List<?>) stream : stream == null ? List.of() : List.of(stream)) {
            System.out.println("    stream " + uri);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What the system does when the app starts: the Application is created from the manifest by
     * Robolectric; the services the app binds are the real classes; then CalvoVoService is bound and
     * started.
     */
    public static void start() {
        Application app = app();
        // Stopping first means a second start replaces the running service instead of adding
        // another.
        stop();
        // The device's own side: set up by its user, its media store and ROM-update config provider, a few launcher apps and the
        // tools' system packages, and the all-files access the user has granted.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // The side bar is switched on unless the user (or a test) has set the switch.
        if (Settings.Secure.getString(app.getContentResolver(), "edge_panel_toggle") == null) {
            Settings.Secure.putInt(app.getContentResolver(), "edge_panel_toggle", 1);
        }
        // Every device has an Android id. The transfer kit's host is this machine (where the server
        // verb starts the transfer server), so no run reaches the hosts that the code names.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // As with the host below, only an unset value is written, so an earlier setting verb
            // wins.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e48");
        }
        if (Settings.Global.getString(app.getContentResolver(), "transmit_kit_host") == null) {
            // A loopback address; the server verb later overwrites it with the running server's
            // address.
            Settings.Global.putString(app.getContentResolver(), "transmit_kit_host", "http://127.0.0.1:9");
        }
        // Its shared storage holds the Download folder where the dock keeps its files (a path the
        // app fixes at first use, so one folder for the process), as FileProvider's external-path reads it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(com.oplus.smartsidebar.panelview.privivex.util.FileUtilKt.getTRANSFER_DOCK_ROOT_DIR()).getParentFile().getParentFile().toPath());
        // Providers that the app reads but does not own are registered under their authorities.
        Robolectric.setupContentProvider(media.MediaProvider.class, "media");
        Robolectric.setupContentProvider(com.nearme.romupdate.RomUpdateProvider.class, com.nearme.romupdate.RomUpdateProvider.AUTHORITY);
        com.oplus.smartsidebar.panelview.calvovo.PanelTestApps.INSTANCE.installToolPackages(app);
        com.oplus.smartsidebar.panelview.calvovo.PanelTestApps.INSTANCE.install(app, "com.example.mail", "Mail", null);
        com.oplus.smartsidebar.panelview.calvovo.PanelTestApps.INSTANCE.install(app, "com.example.maps", "Maps", null);
        // The all-files permission is granted before the service starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The UI service may be bound by component or by its action, so each form of intent is
        // registered on its own.
        connect(new Intent().setComponent(new ComponentName(app.getPackageName(), UI_SERVICE)), UI_SERVICE);
        connect(new Intent("oplus.intent.action.EDGE_PANEL_UI_SERVICE").setPackage(app.getPackageName()), UI_SERVICE);
        connect(new Intent().setComponent(new ComponentName(app.getPackageName(), PRIORITY_SERVICE)), PRIORITY_SERVICE);
        Intent intent = new Intent().setComponent(new ComponentName(app, "com.coloros.calvovo.service.CalvoVoService"));
        // The service is created, bound, then sent a start command with flags 0 and start id 1;
        // settle lets its start-up work run.
        sService = Robolectric.buildService(serviceClass("com.coloros.calvovo.service.CalvoVoService"), intent)
                .create().bind().startCommand(0, 1);
        settle();
    }

    /**
     * The system's stop of the service; a test that starts calls it when it ends, since the app's
     * singletons outlive the test where a process would not.
     */
    public static void stop() {
        // As on a device, unbinding does not call the connection's onServiceDisconnected.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Only a running service is destroyed, so stop before any start does nothing here.
        if (sService != null) {
            sService.destroy();
            sService = null;
            // settle runs what the destroy posted before the bar view field is cleared.
            settle();
            // The process ends with the service here, and its bar view with it.
            com.oplus.smartsidebar.permanent.models.DisplayDataManager.floatBarView = null;
        }
    }

    /**
     * Lets the app's background threads answer and the main looper run what they post, frame by
     * frame as a display would (layout passes and animations run on frames, one each 16 ms). An
     * animation goes on frame by frame until it ends, for two seconds at most, so a screen whose
     * animation reposts itself does not hold the settle up.
     */
    public static void settle() {
        // With the choreographer paused, frames come only as the looper's clock moves in 16 ms
        // steps.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        // Twenty frames, 320 ms of looper time, each followed by 50 ms of real time in which
        // background threads can post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // On a slow machine the app's handler threads take longer: they finish what is due first.
        for (int round = 0; round < 3; round++) {
            // Each round lets the handler threads finish, then runs what they posted on the main
            // looper, for work passed back and forth up to three times.
            awaitHandlerThreads();
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // Steps on while a vsync is due or a main-looper task is due within the next frame, at
        // most 120 frames, which is 1920 ms of looper time; a next task time of 0 means nothing is
        // queued.
        for (int frame = 0; frame < 120 && (org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos() != 0
                || looper.getNextScheduledTaskTime().toMillis() > 0
                && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 16); frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A last idle runs whatever is due now without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    /** Waits (5 s at most each) until every handler thread of the app has run the messages now due. */
    private static void awaitHandlerThreads() {
        // Posting to each handler thread and waiting for the post means everything queued ahead of
        // it has run; a thread that is not alive gives a null looper and is skipped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            android.os.Looper background = thread instanceof android.os.HandlerThread
                    ? ((android.os.HandlerThread) thread).getLooper() : null;
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // post returns false on a looper that has quit, so no wait is made for it; the main
            // looper is left to settle.
            if (background != null && background != android.os.Looper.getMainLooper()
                    && new android.os.Handler(background).post(done::countDown)) {
                try {
                    // A thread busy for longer only costs the 5 s wait; the loop then moves on.
                    done.await(5, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Makes a bindService for this intent reach a created instance of the named service. */
    static void connect(Intent intent, String service) {
        // The service is created but not started; its onBind binder is what every bindService with
        // this intent receives.
        Service s = Robolectric.buildService(serviceClass(service), intent).create().get();
        IBinder binder = s.onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), service), binder);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Service> serviceClass(String name) {
        try {
            // A class that cannot be found stops the run with an IllegalStateException.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Another app shares to the app: text (MIME text/plain) or media store files by name
     * (','-separated; more than one goes as ACTION_SEND_MULTIPLE), as the share sheet would.
     */
    private void share(String mime, String what) {
        // setPackage limits the match to the app's own activities, so a share that none of them
        // take is reported, not sent elsewhere.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mime).setPackage(app().getPackageName());
        if (mime.equals("text/plain")) {
            intent.putExtra(Intent.EXTRA_TEXT, what);
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String name : what.split(",")) {
                uris.add(mediaUri(name));
            }
            // Several files go as ACTION_SEND_MULTIPLE with a list; one goes as a single
            // EXTRA_STREAM.
            if (uris.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            System.out.println("  the app takes no shares now");
            return;
        }
        try {
            // The first matching activity is built and set up; it is destroyed only if it finished
            // itself, so its windows stay for the drawing.
            intent.setComponent(new ComponentName(app(), found.get(0).activityInfo.name));
            org.robolectric.android.controller.ActivityController<? extends Activity> activity = Robolectric.buildActivity(
                    Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup();
            System.out.println("  shared to " + found.get(0).activityInfo.name + (activity.get().isFinishing() ? " (finished)" : ""));
            if (activity.get().isFinishing()) {
                // The system ends an activity that has finished, and its window goes.
                activity.pause().stop().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media store's uri of the file NAME that the media verb put there. */
    private static Uri mediaUri(String name) {
        Uri files = android.provider.MediaStore.Files.getContentUri(android.provider.MediaStore.VOLUME_EXTERNAL);
        try (android.database.Cursor c = app().getContentResolver().query(files, new String[] {"_id"},
                "_display_name = ?", new String[] {name}, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new IllegalArgumentException("no media file " + name);
            }
            // The row's id is appended to the files uri, e.g. id 7 gives the external files uri
            // ending in /7.
            return android.content.ContentUris.withAppendedId(files, c.getLong(0));
        }
    }

    /**
     * Another app's text (MIME text/plain) or media store file dragged across the screen and let
     * go on the topmost window, as the system's global drag does: the drag is announced to the
     * listeners registered with the drag dispatcher, the window gets the drag events and the drop
     * at its middle, then the drop result is reported.
     */
    private static void drop(String mime, String what) {
        // Text goes as a plain-text clip with an empty label; any other type must name a file from
        // the media verb, whose uri comes from the media store.
        android.content.ClipData clip = mime.equals("text/plain") ? android.content.ClipData.newPlainText("", what)
                : android.content.ClipData.newUri(app().getContentResolver(), what, mediaUri(what));
        // The dispatcher is told first, and settle lets its listeners react, possibly by showing
        // the window that gets the drop.
        com.oplus.globaldrag.DragAndDropDispatcherManager.getInstance().dispatchDrag("launcher", new Bundle(), clip);
        settle();
        View target = topShownWindow();
        android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
        // An unsized window is measured and laid out first, so the events land at its middle: a
        // window filling the 1233x2673 screen gets them at 616.5,1336.5.
        layout(target, dm.widthPixels, dm.heightPixels);
        System.out.println("  dropping on " + target.getClass().getName());
        // The four events come in a drag's order; only the start event leaves out the clip data,
        // and only the end event reports a result of true.
        for (int action : new int[] {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DRAG_LOCATION,
                android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED}) {
            android.view.DragEvent e = android.view.DragEvent.obtain(action, target.getWidth() / 2f, target.getHeight() / 2f,
                    0, 0, 0, null, clip.getDescription(), action == android.view.DragEvent.ACTION_DRAG_STARTED ? null : clip,
                    null, null, action == android.view.DragEvent.ACTION_DRAG_ENDED);
            target.dispatchDragEvent(e);
            // Each event's posted work runs before the next event is sent.
            ShadowLooper.idleMainLooper();
        }
        // The drop result goes back to the dispatcher as a success.
        com.oplus.globaldrag.DragAndDropDispatcherManager.getInstance().dispatchDrop("launcher", true);
    }

    /**
     * Prints the texts of a view's text views that the user sees, in view order: attached, shown
     * (visible and not transparent up the tree) and inside the window, as the accessibility node
     * that a screen reader gets tells.
     */
    private static void texts(View v) {
        // An invisible or gone view hides its whole subtree, so the walk stops there.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped; isVisibleToUser also drops views that are detached,
        // transparent up the tree or outside the window.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).length() > 0
                && v.createAccessibilityNodeInfo().isVisibleToUser()) {
            System.out.println("    \"" + ((android.widget.TextView) v).getText() + "\"");
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * The transfer server's replacement on loopback, started on first use with the kit pointed at it
     * and the device on Wi-Fi; NAME with TEXT goes into it as another device would send it. Prints
     * what it holds.
     */
    private static void server(String name, String text) throws Exception {
        // The server is created once per run; its address from start becomes the kit host, so the
        // app's requests reach it.
        if (sServer == null) {
            sServer = new loopback.TransferServer(2L * 1024 * 1024 * 1024);
            Settings.Global.putString(app().getContentResolver(), "transmit_kit_host", sServer.start());
            online();
        }
        if (name != null) {
            // The text goes as UTF-8 bytes, with the file type from TransferServer.typeOf on NAME.
            sServer.putFile(name, loopback.TransferServer.typeOf(name), text.getBytes("UTF-8"), "other-device");
        }
        System.out.println("  server holds " + sServer.files().size() + " file(s), groups " + sServer.groups());
        // Each record is printed with its type, status and size; only type-1 records also show
        // their content.
        for (loopback.TransferServer.FileRecord f : sServer.files()) {
            System.out.println("    " + f.fileName + " type " + f.fileType + " status " + f.status + " " + f.fileSize
                    + " bytes" + (f.fileType != null && f.fileType == 1 ? " \"" + f.fileContent + "\"" : ""));
        }
    }

    /** The device is on Wi-Fi, with internet. */
    private static void online() {
        // The active network becomes a connected Wi-Fi network.
        android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // The mobile network's info is set to null, leaving Wi-Fi the active network, which then
        // gets the internet capability.
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        android.net.NetworkCapabilities internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    /**
     * Another app (the settings search, say) queries a provider that the app exports,
     * content://AUTHORITY/PATH, and the rows are printed: the column names, then each row's values.
     */
    private static void query(String spec) {
        // Only the authority, the part before the first '/', is resolved; an unexported provider
        // is refused as it would be to another app, though this resolver could reach it.
        android.content.pm.ProviderInfo provider = app().getPackageManager().resolveContentProvider(spec.split("/", 2)[0], 0);
        if (provider == null || !provider.exported) {
            System.out.println("  no provider that other apps may query at " + spec);
            return;
        }
        // Every column is asked for, with no selection or sort order.
        try (android.database.Cursor c = app().getContentResolver().query(Uri.parse("content://" + spec), null, null, null, null)) {
            System.out.println("  " + (c == null ? "no cursor" : c.getCount() + " row(s): " + String.join(" | ", c.getColumnNames())));
            while (c != null && c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Blobs print as <blob>; any other cell goes through getString, and a null
                    // cell prints as the word null.
                    row.append(i > 0 ? " | " : "").append(c.getType(i) == android.database.Cursor.FIELD_TYPE_BLOB ? "<blob>" : c.getString(i));
                }
                System.out.println("    " + row);
            }
        }
    }

    /**
     * The user opens these apps one after the other. An app the device lacks is installed first (a
     * launcher app that also opens links of its package name's scheme); the usage stats record each
     * as used and shown, and the last one stays in front (the activity manager's top app).
     */
    private static void use(String[] pkgs) {
        android.app.usage.UsageStatsManager usage = app().getSystemService(android.app.usage.UsageStatsManager.class);
        long now = System.currentTimeMillis();
        for (int i = 0; i < pkgs.length; i++) {
            try {
                // A missing package is installed with its label from label and its name as a link
                // scheme.
                app().getPackageManager().getPackageInfo(pkgs[i], 0);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                com.oplus.smartsidebar.panelview.calvovo.PanelTestApps.INSTANCE.install(app(), pkgs[i], label(pkgs[i]), pkgs[i]);
            }
            // Times step by one millisecond so the last package is the newest: for three packages
            // they are now-2, now-1 and now, each used for the minute before.
            long used = now - (pkgs.length - 1 - i);
            shadowOf(usage).addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_BEST,
                    org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkgs[i])
                            .setFirstTimeStamp(used - 60_000).setLastTimeStamp(used).setLastTimeUsed(used)
                            .setLastTimeVisible(used).build());
        }
        // The last package is reported as the front app, with its launch activity as the top
        // activity.
        com.oplus.app.OplusAppInfo front = new com.oplus.app.OplusAppInfo();
        front.windowingMode = 1;
        front.packageName = pkgs[pkgs.length - 1];
        // The last package needs a launcher activity, since its launch intent's component is read.
        front.topActivity = app().getPackageManager().getLaunchIntentForPackage(front.packageName).getComponent();
        android.app.OplusActivityManager.setState(java.util.Collections.singletonList(front), front.topActivity);
        System.out.println("  in front: " + front.topActivity.flattenToShortString());
    }

    /** An app's label from its package name: com.example.shop is Shop. */
    private static String label(String pkg) {
        // A name ending in '.' has an empty last part and keeps the whole name; com.example.maps
        // gives Maps.
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        return last.isEmpty() ? pkg : Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }

    /** The stand-ins of the recommended-apps, scene-rules and cloud-config services, once started. */
    private static servers.RecommendServer sRecommend;
    private static servers.SceneRulesServer sSceneRules;
    private static com.heytap.nearx.tangramconfig.server.ConfigServer sConfig;
    /**
     * Counts scene rules, so each gets a new id and an entry named launcher_ID.
     */
    private static int sRules;

    /**
     * The recommended-apps, scene-rules and cloud-config services' stand-ins, started on loopback
     * on first use with the settings that the app reads pointed at them (the device on Wi-Fi).
     * recommend:PKG,... has the first offer those apps (each opened by a link of its package
     * name's scheme); scene:PKG:NAME:ACTION gives the second a scene rule for PKG that offers the
     * function NAME (an intent with ACTION). Prints what they were asked.
     */
    private static void services(String kind, String items) throws Exception {
        // The three servers start together on the first services verb and stay up until run ends.
        if (sRecommend == null) {
            sRecommend = servers.RecommendServer.start();
            // The recommend address goes into a global setting; the scene-rules address goes into
            // both an app feature and a global setting.
            Settings.Global.putString(app().getContentResolver(), app.res.RecommendKeyParts.KEY_RECOMMEND_URL, sRecommend.baseUrl());
            // The app id and key are the placeholders that the app signs with.
            sSceneRules = servers.SceneRulesServer.start("YOUR_APP_ID", "YOUR_SECRET_KEY");
            com.oplus.coreapp.appfeature.AppFeatureProviderUtils.setFeature("com.oplus.smartsidebar.scene_rules_url", sSceneRules.baseUrl());
            Settings.Global.putString(app().getContentResolver(), config.UrlParts.KEY_DEFAULT, sSceneRules.baseUrl());
            sConfig = new com.heytap.nearx.tangramconfig.server.ConfigServer();
            // The config server is started last; the device is then put online.
            sConfig.start();
            online();
        }
        if (kind.equals("recommend")) {
            String[] pkgs = items.split(",");
            for (int i = 0; i < pkgs.length; i++) {
                sRecommend.addApp(pkgs[i], label(pkgs[i]), i + 1, pkgs[i] + "://recommended", 3);
            }
        } else if (kind.equals("scene")) {
            String[] rule = items.split(":", 3);
            // Pre-increment makes the ids start at 1.
            long id = ++sRules;
            // The entry's intent is an intent: URI carrying only ACTION; the scene ties PKG and
            // NAME to that entry through its name launcher_ID.
            sSceneRules.addEntry(id, rule[1], "launcher_" + id, 1, "intent:#Intent;action=" + rule[2] + ";end");
            sSceneRules.addScene(id, rule[1], rule[0], java.util.Collections.emptyList(), java.util.Collections.singletonList("launcher_" + id));
        }
        // Prints how many requests each server has seen so far and the tangram.config.url system
        // property as it stands.
        System.out.println("  recommended apps asked " + sRecommend.requests().size() + " time(s), scene rules "
                + sSceneRules.requests().size() + " time(s); cloud config at " + System.getProperty("tangram.config.url"));
    }

    private void startActivity(String action, Bundle extras) throws Exception {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        String name;
        // With several matches the first resolved activity is used.
        if (!found.isEmpty()) {
            name = found.get(0).activityInfo.name;
        } else {
            // No activity takes the action: it names an activity of the manifest by its class.
            try {
                // ACTION is tried as a class name of the app; the action is then cleared so the
                // intent names only the component.
                name = app().getPackageManager().getActivityInfo(new ComponentName(app(), action), 0).name;
                intent.setAction(null);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException("no activity for " + action);
            }
        }
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        intent.setComponent(new ComponentName(app(), cls));
        // setup takes the activity through to visible; settle then runs its layout and first
        // frames so the decor view has its size.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("  activity " + cls.getName() + " " + root.getWidth() + "x" + root.getHeight());
        // draw makes a bitmap of at least 1x1, so an unsized decor view still writes a file.
        write(draw(root, root.getWidth(), root.getHeight()), "activity-" + cls.getSimpleName());
    }

    /**
     * Views added with WindowManager.addView, in the order they were added. As the window manager
     * does, a sub-window (a popup) goes away with the window that it belongs to.
     */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        // getViews lists windows in the order they were added; the copies leave the shadow's list
        // untouched.
        List<View> all = new ArrayList<>(shadow.getViews());
        List<View> shown = new ArrayList<>(all);
        shown.removeIf(v -> {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            // A sub-window is dropped when no other window has its token as its window token, that
            // is, when its parent window was removed; windows of any other type are kept.
            return lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && all.stream().noneMatch(w -> w != v && w.getWindowToken() == lp.token);
        });
        return shown;
    }

    /** The topmost window that is shown, or null. */
    private static View topShownWindow() {
        // The last shown window wins, since windows keeps add order and later windows draw on top.
        View top = null;
        for (View w : windows()) {
            if (w.getVisibility() == View.VISIBLE) {
                top = w;
            }
        }
        return top;
    }

    /** The window's top-left on the screen, from its layout params' gravity and x, y. */
    static int[] position(View v, int screenW, int screenH) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        int w = v.getWidth(), h = v.getHeight();
        // e.g. gravity RIGHT with width 100 and x 20 on the 1233-pixel-wide screen gives a left
        // edge of 1113; LEFT or no horizontal gravity uses x as it is, and vertical works the same
        // way.
        int hg = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int x = hg == Gravity.RIGHT ? screenW - w - lp.x : hg == Gravity.CENTER_HORIZONTAL ? (screenW - w) / 2 + lp.x : lp.x;
        int y = vg == Gravity.BOTTOM ? screenH - h - lp.y : vg == Gravity.CENTER_VERTICAL ? (screenH - h) / 2 + lp.y : lp.y;
        return new int[] {x, y};
    }

    private void printWindows(String verb) throws Exception {
        android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
        // Every verb redraws the whole screen from scratch on a flat background, in add order, so
        // later windows cover earlier ones.
        Bitmap screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.rgb(200, 210, 220));
        List<View> views = windows();
        System.out.println("  windows: " + views.size() + " on a " + dm.widthPixels + "x" + dm.heightPixels + " screen");
        for (View v : views) {
            // Windows that the looper never laid out get their size here before their position is
            // worked out.
            layout(v, dm.widthPixels, dm.heightPixels);
            int[] at = position(v, dm.widthPixels, dm.heightPixels);
            System.out.println("  " + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight()
                    + " at " + at[0] + "," + at[1] + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            // Hidden or zero-sized windows are listed but not drawn.
            if (v.getVisibility() == View.VISIBLE && v.getWidth() > 0 && v.getHeight() > 0) {
                canvas.save();
                canvas.translate(at[0], at[1]);
                v.draw(canvas);
                canvas.restore();
            }
        }
        // The name is the shot number plus the verb's first part, e.g. wait:500 as the third verb
        // writes screen-3-wait.png.
        write(screen, "screen-" + (++shot) + "-" + verb.split(":")[0]);
    }

    /** Lays out a window that the looper has not laid out yet, at its layout params' size. */
    static void layout(View v, int screenW, int screenH) {
        // A window that already has a size keeps it; only unsized ones are measured here.
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        v.measure(spec(lp.width, screenW), spec(lp.height, screenH));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static int spec(int size, int max) {
        // A fixed size is measured at exactly that size; MATCH_PARENT fills the screen's side and
        // WRAP_CONTENT may use up to it.
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(max, size == WindowManager.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Sends a touch (down, moves, up) to the topmost window under the first point. */
    public static void touch(float x1, float y1, float x2, float y2) {
        touch(x1, y1, x2, y2, false);
    }

    /** The same; with hold the finger rests on the first point for a long press before it moves. */
    public static void touch(float x1, float y1, float x2, float y2, boolean hold) {
        android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
        List<View> views = windows();
        // Windows are searched from the last added, which draws on top; the first shown one that
        // holds the start point gets the whole gesture in window coordinates.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            int[] at = position(v, dm.widthPixels, dm.heightPixels);
            if (v.getVisibility() != View.VISIBLE || x1 < at[0] || y1 < at[1]
                    || x1 >= at[0] + v.getWidth() || y1 >= at[1] + v.getHeight()) {
                continue;
            }
            System.out.println("  touching " + v.getClass().getName());
            // Every event of the gesture shares this down time.
            long t = SystemClock.uptimeMillis();
            dispatch(v, t, MotionEvent.ACTION_DOWN, x1 - at[0], y1 - at[1]);
            // A tap is a press and a lift; a drag moves in ten frames between them.
            int steps = x1 == x2 && y1 == y2 ? 0 : 10;
            // Frame by frame, so what the press posts (its tap and long-press checks) runs on time.
            for (int held = 0; held <= (hold ? android.view.ViewConfiguration.getLongPressTimeout() + 100 : 0); held += 16) {
                // Without hold this runs once, one frame; with hold it runs until past the
                // long-press timeout plus 100 ms, e.g. a 400 ms timeout gives held 0 to 496, 32
                // frames.
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            for (int s = 1; s <= steps; s++) {
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
                // Step s moves s tenths of the way, e.g. from x 100 to 200 step 3 is at 130, less
                // the window's left edge.
                dispatch(v, t, MotionEvent.ACTION_MOVE, x1 - at[0] + (x2 - x1) * s / 10, y1 - at[1] + (y2 - y1) * s / 10);
            }
            // The lift is at the end point, which for a tap is the press point.
            dispatch(v, t, MotionEvent.ACTION_UP, x2 - at[0], y2 - at[1]);
            return;
        }
        System.out.println("  no window at " + x1 + "," + y1);
    }

    private static void dispatch(View v, long downTime, int action, float x, float y) {
        // The event time is the looper's clock, so moves sent after frames carry later times than
        // the press.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static Bitmap draw(View v, int w, int h) {
        Bitmap b = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private void write(Bitmap b, String name) throws Exception {
        File f = new File(out, name + ".png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  wrote " + f.getPath());
    }

    /** KEY=VALUE,... with true/false and whole numbers typed, the rest as strings. */
    static Bundle bundle(String s) {
        Bundle b = new Bundle();
        // e.g. a=true,b=-12,c=x,d= gives boolean a, int b, string c and an empty string d; more
        // than nine digits stays a string, so parseInt cannot overflow.
        for (String kv : s.split(",")) {
            if (kv.isEmpty()) {
                continue;
            }
            String[] p = kv.split("=", 2);
            String v = p.length > 1 ? p[1] : "";
            if (v.equals("true") || v.equals("false")) {
                b.putBoolean(p[0], Boolean.parseBoolean(v));
            } else if (v.matches("-?\\d{1,9}")) {
                b.putInt(p[0], Integer.parseInt(v));
            } else {
                b.putString(p[0], v);
            }
        }
        return b;
    }

    static String describe(Bundle b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        // Keys are sorted so the same bundle prints the same way every run.
        for (String k : new java.util.TreeSet<>(b.keySet())) {
            sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(b.get(k));
        }
        return sb.append('}').toString();
    }

    /** The app's service for ACTION, created and bound as another app binds it; its binder. */
    private static IBinder bindAppService(String action) {
        // Resolved among the app's own services by action; the first match is created and its
        // onBind binder returned without a bindService.
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no service for " + action);
        }
        return Robolectric.buildService(serviceClass(found.get(0).serviceInfo.name), intent).create().get().onBind(intent);
    }

    /** The side bar's settings as the app reads them for a backup, by key. */
    private static java.util.Map<String, String> barSettings() {
        // The TreeMap orders the keys, so changes print in key order.
        return new java.util.TreeMap<>(new com.coloros.calvovo.backuprestore.CalvoVoBackupRestoreProxy().onBackup(app()));
    }

    /** Prints each of the bar's settings that differs from BEFORE. */
    private static void printChanged(java.util.Map<String, String> before) {
        // Only the current keys are walked, so a key that disappeared is not printed.
        barSettings().forEach((k, v) -> {
            if (!java.util.Objects.equals(before.get(k), v)) {
                System.out.println("    " + k + ": " + before.get(k) + " -> " + v);
            }
        });
    }

    /**
     * The backup app backs the app up into DIR, or restores it from there, through the plugin
     * service it binds; prints the files written, or the settings that came back.
     */
    private static void backupRestore(boolean backup, String dir) throws Exception {
        File root = new File(dir).getAbsoluteFile();
        com.oplus.backup.sdk.component.BRPluginService.PluginBinder binder =
                (com.oplus.backup.sdk.component.BRPluginService.PluginBinder) bindAppService("com.oplus.br.PluginService");
        com.oplus.backup.sdk.common.host.BREngineConfig config =
                new com.oplus.backup.sdk.common.host.BREngineConfig(root.getPath(), root.getPath());
        // Read before the restore so the changes it makes can be shown afterwards.
        java.util.Map<String, String> before = barSettings();
        System.out.println("  " + (backup ? "backup " + describe(binder.backup(config))
                : "restore " + describe(binder.restore(config))));
        settle();
        if (!backup) {
            printChanged(before);
            return;
        }
        // After a backup every file under DIR is printed, sorted by path, with its size and its
        // content read as UTF-8 text.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(root.toPath())) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile).sorted()::iterator) {
                System.out.println("    " + root.toPath().relativize(f) + " (" + java.nio.file.Files.size(f) + " bytes): "
                        + new String(java.nio.file.Files.readAllBytes(f), "UTF-8").trim());
            }
        }
    }

    /** The system's reset of settings: binds the app's recovery service and asks it to recover. */
    private static void reset() {
        java.util.Map<String, String> before = barSettings();
        // The recovery service is bound by its action and its binder asked to recover; settle then
        // lets posted work finish before the changes are printed.
        boolean done = ((com.coloros.commons.service.RecoveryService.LocalBinder)
                bindAppService("com.oplus.recoverysettings.RECOVERY_SETTINGS")).recovery();
        System.out.println("  recovery " + (done ? "done" : "failed"));
        settle();
        printChanged(before);
    }

    /**
     * Sends a broadcast as the system does: from the system's context, which holds each permission
     * that the app's receivers require. The extra data=URI is the intent's data; for a package
     * added or removed (data=package:NAME) the package manager first installs the app (labelled
     * after the last part of NAME) or removes it. The account's logout comes from the account
     * service, which signs the user out first.
     */
    public static void broadcast(String action, String extras) {
        Intent intent = new Intent(action);
        Bundle b = bundle(extras);
        // data is taken out of the extras, so it becomes the intent's data and not an extra.
        if (b.containsKey("data")) {
            intent.setData(Uri.parse(b.getString("data")));
            b.remove("data");
        }
        if (!b.isEmpty()) {
            intent.putExtras(b);
        }
        // Only package: data names a package; data=package:com.example.shop gives
        // com.example.shop.
        String pkg = intent.getData() != null && "package".equals(intent.getScheme()) ? intent.getData().getSchemeSpecificPart() : null;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && pkg != null) {
            com.oplus.smartsidebar.panelview.calvovo.PanelTestApps.INSTANCE.install(app(), pkg, label(pkg), null);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && pkg != null) {
            // The package manager drops the package, and the launcher-apps list, a static field
            // read by reflection, drops its launcher activities with it.
            shadowOf(app().getPackageManager()).removePackage(pkg);
            try {
                java.lang.reflect.Field launcherApps = org.robolectric.shadows.ShadowLauncherApps.class.getDeclaredField("activityList");
                launcherApps.setAccessible(true);
                ((com.google.common.collect.Multimap<?, android.content.pm.LauncherActivityInfo>) launcherApps.get(null))
                        .values().removeIf(a -> a.getComponentName().getPackageName().equals(pkg));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if ("com.heytap.usercenter.account_logout".equals(action)) {
            com.heytap.msp.sdk.AccountSdk.signOut();
        }
        // The sender is the system context, so receivers guarded by a permission get the broadcast
        // once the framework's package is recorded as holding it.
        Context system = android.app.ActivityThread.currentActivityThread().getSystemContext();
        android.content.pm.PackageInfo framework = new android.content.pm.PackageInfo();
        framework.packageName = system.getPackageName();
        // Only receivers registered at run time are scanned; each permission they require is
        // granted once, duplicates removed.
        framework.requestedPermissions = shadowOf(app()).getRegisteredReceivers().stream()
                .map(w -> w.broadcastPermission).filter(java.util.Objects::nonNull).distinct().toArray(String[]::new);
        framework.requestedPermissionsFlags = new int[framework.requestedPermissions.length];
        java.util.Arrays.fill(framework.requestedPermissionsFlags, android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED);
        // The framework package is installed before sending, so its grants are in place when the
        // broadcast is delivered.
        shadowOf(app().getPackageManager()).installPackage(framework);
        system.sendBroadcast(intent);
    }

    /**
     * The device ships feature NAME (with VALUE for those read as a value): it goes into both of the
     * device's feature tables, and the app reads its feature options again, as its process does
     * when it starts on the device.
     */
    private static void feature(String feature) {
        String[] kv = feature.split("=", 2);
        // Without VALUE the feature reads as true.
        com.oplus.coreapp.appfeature.AppFeatureProviderUtils.setFeature(kv[0], kv.length > 1 ? kv[1] : "true");
        com.oplus.content.OplusFeatureConfigManager.getInstance().enableFeature(kv[0]);
        new com.coloros.common.utils.ApplicationHook().attachBaseContext(app());
    }

    /** The voice assistant starts a session with the skill action that the app declares; prints its answers. */
    private static void voice() throws ReflectiveOperationException {
        // startDeclaredSession gives null when the app declares no skill action.
        com.oplus.ovoiceskillservice.KeyFilter session = com.oplus.ovoiceskillservice.KeyFilter.startDeclaredSession(app());
        if (session == null) {
            System.out.println("  the app declares no voice skill");
            return;
        }
        // Each result prints as success or failure with its display text.
        for (com.oplus.ovoiceskillservice.Result r : session.getResults()) {
            System.out.println("  voice " + (r.success ? "success" : "failure") + ": \"" + r.displayText + "\"");
        }
    }
}
