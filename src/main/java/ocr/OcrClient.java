/*
 * Binds to the OCR service over AIDL for a process-wide singleton. init stores the application
 * context and calls connectToEngine, which starts a bind with a fresh OcrServiceConnection; that
 * connection becomes current only when onServiceConnected stores the service interface, releases
 * the semaphore permit and links the death recipient. Disconnection and binder death both end in
 * clearEngines. Observer stubs wrap service callbacks in dispatch Runnables for
 * ThreadUtil.execute. lock guards connection changes; the engine-type flags use the instance
 * monitor instead.
 */
package ocr;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.ocr.OcrIntentHelper;
import app.ocr.OcrLogger;

import com.coloros.ocrservice.IClassifyEngine;
import com.coloros.ocrservice.IClassifyObserver;
import com.coloros.ocrservice.IDetEngine;
import com.coloros.ocrservice.IDetObserver;
import com.coloros.ocrservice.IOcrEngine;
import com.coloros.ocrservice.IOcrObserver;
import com.coloros.ocrservice.IOcrService;
import com.coloros.ocrservice.IPaddleEngine;
import com.coloros.ocrservice.IPaddleObserver;
import com.oplus.smartsidebar.utils.ThreadUtil;

import java.util.concurrent.Semaphore;

import ocrmodel.ClassifyResult;
import ocrmodel.DetResult;
import ocrmodel.OcrResult;
import ocrmodel.PaddleResult;

/**
 * Client of the OCR service, communicates with the service by AIDL
 */
public class OcrClient {

    private static final String TAGS = "OcrClient";
    private static final int BIND_FAILED = -1;
    private static final int BIND_SUCCESS = 0;
    private static final int BIND_ALREADY_CONNECTED = 1;

    // Allowed engine type flags
    public int allowedEngineTypes;
    /**
     * Set only in onServiceConnected and cleared by clearEngines; volatile so binderDied reads the
     * latest value without holding lock.
     */
    public volatile OcrServiceConnection connection;
    public String youtuEngineName = "youtu";
    public String shangtangEngineName = "shangtang";
    public String baiduEngineName = "baidu";
    public final String sourceTag;
    /**
     * Guards binding, the setting and clearing of connection, and permit release on the death
     * path.
     */
    public final Object lock = new Object();
    /**
     * Starts with one permit; the shown calls that release it go through releaseSemaphore, which
     * never raises the count above one.
     */
    public final Semaphore permitSemaphore = new Semaphore(1);
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;

    public OcrClient() {
        sourceTag = "self-dependent";
        allowedEngineTypes = -1;
    }

    public static OcrClient getInstance() {
        return OcrClient.InstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE on first access to the holder, once and under class-initialization
     * locking, so getInstance needs no lock.
     */
    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final OcrClient INSTANCE = new OcrClient();
    }

    /**
     * Binding Service
     *
     * @return 0 successful
     * 1 already Connected
     * -1 failed
     */
    public final int connectToEngine() {
        synchronized (lock) {
            // Stays null between this bind and the onServiceConnected callback, because only that
            // callback stores the connection.
            if (connection == null) {
                if (mContext == null) {
                    OcrLogger.error(TAGS, "mContext is null, return");
                    return BIND_FAILED;
                }
                //getTargetIntent
                Intent explicitIntent = OcrIntentHelper.createOcrIntent(mContext);
                if (explicitIntent == null) {
                    OcrLogger.debug(TAGS, "explicitIntent is null");
                    return BIND_FAILED;
                }
                //ServiceConnection
                OcrServiceConnection connection = new OcrServiceConnection();
                //bindService
                mContext.bindService(explicitIntent, connection, 513);
                return BIND_SUCCESS;
            } else {
                OcrLogger.debug(TAGS, "connectToEngine has connected, return");
                return BIND_ALREADY_CONNECTED;
            }
        }
    }

    public final void releaseSemaphore() {
        // Releases only when no permit is left: at 0 available the count goes to 1, and a second
        // call at 1 does nothing, so repeated connect and death events cannot pile up permits.
        if (permitSemaphore.availablePermits() <= 0) {
            permitSemaphore.release();
            OcrLogger.warn(TAGS, "releaseSemaphore, current thread: " + Thread.currentThread().getId());
        }
    }

    public synchronized int getAllowedEngineTypes() {
        return allowedEngineTypes;
    }

    /**
     * On binder death, frees the permit under lock, then unlinks itself from the dead service and
     * clears the current connection's interfaces.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            try {
                OcrLogger.warn(TAGS, "before availablePermits: " + permitSemaphore.availablePermits());
                synchronized (lock) {
                    releaseSemaphore();
                }
                OcrLogger.warn(TAGS, "after availablePermits: " + permitSemaphore.availablePermits());
                // Reads the volatile field once, so the checks and clearEngines act on the same
                // connection even if another thread clears the field meanwhile.
                OcrServiceConnection current = connection;
                if (current != null) {
                    IInterface service = current.ocrService;
                    if (service != null) {
                        OcrLogger.warn(TAGS, "unlinkToDeath");
                        // Unlinked before clearEngines runs, since clearEngines nulls ocrService.
                        service.asBinder().unlinkToDeath(deathRecipient, 0);
                    }
                    current.clearEngines();
                }
            } catch (Exception e) {
                OcrLogger.error(TAGS, e.getMessage());
            }
        }
    };

    /**
     * Service binding process
     */
    public final class OcrServiceConnection implements ServiceConnection {

        /**
         * Volatile because binderDied reads it outside lock.
         */
        public volatile IOcrService ocrService;
        public IOcrEngine ocrEngine;
        public IClassifyEngine classifyEngine;
        public IPaddleEngine paddleEngine;
        public IDetEngine detEngine;

        /**
         * Each observer callback wraps its event in a dispatch Runnable and hands it to
         * ThreadUtil.execute.
         */
        public final IOcrObserver.Stub ocrObserver = new IOcrObserver.Stub() {
            @Override
            public void onResult(OcrResult result) {
                ThreadUtil.execute(new ResultDispatch(OcrClient.this, result));
            }

            @Override
            public void onError(int errorCode, String message) {
                ThreadUtil.execute(new ErrorDispatch(OcrClient.this, errorCode, message));
            }
        };

        public final IClassifyObserver.Stub classifyObserver = new IClassifyObserver.Stub() {
            @Override
            public void onResult(ClassifyResult[] result) {
                ThreadUtil.execute(new ClassifyResultDispatch(OcrClient.this, result));
            }

            @Override
            public void onError(int errorCode, String message) {
                ThreadUtil.execute(new ClassifyErrorDispatch(OcrClient.this, errorCode, message));
            }
        };

        public final IPaddleObserver.Stub paddleObserver = new IPaddleObserver.Stub() {

            @Override
            public void onResult(PaddleResult result) {
                ThreadUtil.execute(new PaddleResultDispatch(OcrClient.this, result));
            }
        };

        public final IDetObserver.Stub detObserver = new IDetObserver.Stub() {

            @Override
            public void onResult(DetResult result) {
                ThreadUtil.execute(new DetResultDispatch(OcrClient.this, result));
            }
        };

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            OcrLogger.info(TAGS, "Connect Service Successful! Connected to " + className);
            synchronized (lock) {
                // Runs under lock, so connectToEngine sees either no connection or one with its
                // service already stored, and the permit is released only after connection is set.
                ocrService = IOcrService.Stub.asInterface(binder);
                connection = this;
                releaseSemaphore();
                try {
                    // A failed link is only logged; the connection stays current, but binder death
                    // will not reach deathRecipient.
                    ocrService.asBinder().linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    OcrLogger.warn(TAGS, "linkToDeath exception: " + e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            OcrLogger.debug(TAGS, "Asked to disconnect from " + className);
            // Clears the interfaces and, if still current, the connection; unlike binderDied, it
            // does not release the semaphore.
            clearEngines();
        }

        public final void clearEngines() {
            synchronized (lock) {
                ocrService = null;
                ocrEngine = null;
                classifyEngine = null;
                paddleEngine = null;
                detEngine = null;
                // Clears the shared field only if it still points here, so cleanup of an older
                // connection cannot erase a newer binding.
                if (connection == this) {
                    connection = null;
                }
            }
        }
    }

    public void init(Context context) {
        // Stores the application context rather than the one passed in, so the static field does
        // not hold on to an activity.
        mContext = context.getApplicationContext();
        OcrLogger.debug(TAGS, "init(), exe connectToEngine()");
        connectToEngine();
    }

    /**
     * Synchronized on the client like getAllowedEngineTypes, so a read sees the last value written
     * here.
     */
    public synchronized void setAllowedEngineTypes(int types) {
        OcrLogger.debug(TAGS, "setAllowedEngineTypes flags:" + types);
        allowedEngineTypes = types;
    }
}
