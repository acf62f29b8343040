package com.heytap.nearx.tangramconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.heytap.common.LogLevel;
import com.heytap.nearx.tangramconfig.bean.CheckResult;
import com.heytap.nearx.tangramconfig.bean.ConfigTrace;
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager;
import com.heytap.nearx.tangramconfig.datasource.DirConfig;
import com.heytap.nearx.tangramconfig.device.DeviceInfo;
import com.heytap.nearx.tangramconfig.device.DeviceParams;
import com.heytap.nearx.tangramconfig.device.DeviceProfile;
import com.heytap.nearx.tangramconfig.impl.ConfigUrlSource;
import com.heytap.nearx.tangramconfig.net.NetworkCallback;
import com.heytap.nearx.tangramconfig.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import api.AreaHost;
import api.Converter;
import api.DataProvider;
import cloudretry.RetryStrategy;
import kotlin.Pair;
import logging.Logger;
import logging.Logger2;

// Stand-in for the config SDK's controller (TangramConfigCtrl): one product's configs. It keeps the
// config folder (DirConfig), the data-source manager that checks for and fetches updates, the
// services it uses (http client, config host, retry policy), and answers queries from the
// repository. The config host is the url in the system property tangram.config.url, so the loopback
// config server (ConfigServer) can be put in its place; without it no host is set and checks fail
// as "host unavailable".
public class TangramConfigCtrl {
    public static final String CONFIG_URL_PROPERTY = "tangram.config.url";

    private final Context context;
    private final String productId;
    private final Env env;
    private final Logger2 logger;
    private final List<String> configCodes;
    private final NetworkCallback networkCallback;
    private final int versionCode;
    private final String versionName;
    private final boolean debug;
    private final DefaultDataProviderFactory providerFactory;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final ConfigSettings configSettings = new ConfigSettings();
    private final SyncController syncController;
    private final PrefStore delayController;
    private final DirConfig dirConfig;
    private final DataSourceManager dataSourceManager;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile AtomicBoolean requestFlag = new AtomicBoolean(false);
    private volatile int status;
    private final StatusReporter statusReporter = new StatusReporter() {
        @Override
        public void onSuccess(CheckResult result) {
            if (result.getType() >= 0) {
                dataSourceManager.getConfigRepository().onConfigUpdated(result);
            }
        }
    };

    private TangramConfigCtrl(Builder b, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.productId = b.productId;
        this.env = b.env;
        this.logger = new Logger2(b.logHook);
        this.configCodes = Collections.unmodifiableList(new ArrayList<>(b.configTags));
        this.networkCallback = b.networkCallback;
        this.versionCode = b.versionCode;
        this.versionName = b.versionName;
        this.debug = b.debug;
        this.providerFactory = b.providerFactory != null ? b.providerFactory : new DefaultDataProviderFactory();
        this.syncController = new SyncController(productId);
        this.delayController = new PrefStore("tangram_delay_" + productId);
        String url = System.getProperty(CONFIG_URL_PROPERTY, "");
        if (!url.isEmpty()) {
            services.put(AreaHost.class, new ConfigUrlSource(url));
        }
        DeviceParams device = deviceParams(this.context, b.deviceProfile);
        String process = ActivityThread.currentProcessName() != null ? ActivityThread.currentProcessName() : "";
        this.dirConfig = new DirConfig(this.context, env, productId, "", device, new Logger(logger), true, process, null);
        dirConfig.needCompatibles();
        this.dataSourceManager = DataSourceManager.Companion.create(this, productId, 0, dirConfig, device, Collections.emptyList());
        dataSourceManager.getConfigRepository().applyLocalConfigs(dataSourceManager.loadLocalConfigs());
        started.set(true);
    }

    private static DeviceParams deviceParams(Context context, DeviceProfile profile) {
        int code = 0;
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
            name = info.versionName == null ? "" : info.versionName;
        } catch (Exception ignored) {
            // not installed under this name: versions stay 0
        }
        String region = profile == null ? "" : profile.getRegionCode();
        Map<String, String> extras = profile == null ? Collections.emptyMap() : profile.getExtras();
        String process = ActivityThread.currentProcessName() != null ? ActivityThread.currentProcessName() : context.getPackageName();
        return new DeviceParams(context.getPackageName(), code, name, region, process, extras, Collections.emptyMap());
    }

    public Context getContext() {
        return context;
    }

    public String getProductId() {
        return productId;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public DataSourceManager getDataSourceManager() {
        return dataSourceManager;
    }

    public ConfigSettings getConfigSettings() {
        return configSettings;
    }

    public String getRomVersion() {
        return Build.DISPLAY;
    }

    public SyncController getSyncController() {
        return syncController;
    }

    public StatusReporter getStatusReporter() {
        return statusReporter;
    }

    public PrefStore getDelayController() {
        return delayController;
    }

    public boolean isDebugMode() {
        return debug || env.isDebug();
    }

    public List<String> getConfigCodes() {
        return configCodes;
    }

    public Pair<String, Integer> getVersionInfo() {
        return new Pair<>(versionName, dirConfig.getProductVersion());
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }

    public <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }

    public void reportStatus(int status) {
        this.status = status;
    }

    public void setRequestFlag(AtomicBoolean flag) {
        this.requestFlag = flag;
    }

    public boolean isNetworkAvailable() {
        boolean allowed = networkCallback == null || networkCallback.isNetworkAllowed();
        return allowed && new DeviceInfo(context).isNetworkAvailable();
    }

    public boolean isStarted() {
        return started.get();
    }

    public boolean isSyncEnabled() {
        return syncController.isKitMode();
    }

    public ConfigTrace getConfigTrace(String configCode) {
        return dataSourceManager.getConfigRepository().trace(configCode);
    }

    public int getConfigVersion(String configCode) {
        return dirConfig.getConfigVersion(configCode, Integer.MIN_VALUE);
    }

    public DataProvider<?> newEntityProvider(String configCode, int version) {
        return providerFactory.newProvider(getConfigTrace(configCode));
    }

    /** No converters are registered with this controller. */
    public <T> Converter<T, Object> getConverterProvider(Class<T> type, String configCode) {
        return null;
    }

    public void onError(String msg, Throwable throwable) {
        logger.error("TangramConfig", msg + ": " + throwable);
    }

    public void onConfigChecked(int code, String configId, int result) {
        logger.debug("TangramConfig", "checked " + configId + " code=" + code + " result=" + result);
    }

    public void trackEvent(Context context, String categoryId, String eventId, Map<String, String> map) {
        logger.debug("TangramConfig", "event " + categoryId + "/" + eventId + " " + map);
    }

    public boolean hasCache() {
        return !dataSourceManager.getConfigRepository().configIds().isEmpty();
    }

    /** Asks the server for the given configs (all of this product's configs when empty). */
    public boolean requestConfigs(boolean byUserAction, List<String> configIds) {
        List<String> keys = configIds.isEmpty() ? configCodes : configIds;
        requestFlag.set(true);
        return dataSourceManager.requestConfigs(context, keys, byUserAction);
    }

    /** An explicit update, sent at once like one the user asked for. */
    public boolean updateNow() {
        return requestConfigs(true, configCodes);
    }

    public void notifyUpdate(int type) {
        updateNow();
    }

    public void release() {
        dataSourceManager.release();
    }

    public static class Builder {
        private Env env = Env.RELEASE;
        private String productId = "";
        private Logger2.LogHook logHook;
        private DefaultDataProviderFactory providerFactory;
        private List<String> configTags = Collections.emptyList();
        private DeviceProfile deviceProfile;
        private RetryStrategy retryStrategy;
        private NetworkCallback networkCallback;
        private boolean enableCheck;
        private int versionCode;
        private String versionName = "";
        private boolean debug;
        private LogLevel logLevel = LogLevel.LEVEL_INFO;

        public Builder setEnv(Env env) {
            this.env = env;
            return this;
        }

        public Builder setLogLevel(LogLevel level) {
            this.logLevel = level;
            return this;
        }

        public Builder setLogHook(Logger2.LogHook hook) {
            this.logHook = hook;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setDataProviderFactory(DefaultDataProviderFactory factory) {
            this.providerFactory = factory;
            return this;
        }

        public Builder setConfigTags(List<String> tags) {
            this.configTags = tags;
            return this;
        }

        public Builder setDeviceProfile(DeviceProfile profile) {
            this.deviceProfile = profile;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy strategy) {
            this.retryStrategy = strategy;
            return this;
        }

        public Builder setNetworkCallback(NetworkCallback callback) {
            this.networkCallback = callback;
            return this;
        }

        public Builder setEnableCheck(boolean enableCheck) {
            this.enableCheck = enableCheck;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder enableDebug() {
            this.debug = true;
            return this;
        }

        public TangramConfigCtrl build(Context context) {
            return new TangramConfigCtrl(this, context);
        }
    }
}
