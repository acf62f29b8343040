/*
 * Serves as the singleton entry point of the transfer SDK: it sets up the account SDK, initializes
 * the SDK from the signed-in account, and forwards file operations to HTTPManager. The flow
 * expected here is initAccountSdk, then loginAndInit. loginAndInit checks the network, reads the
 * account from the SDK that initAccountSdk prepared, and hands the account's country and ssoid to
 * initSdk. initSdk writes the shared static fields in TransmitSdkConfig, picks the signing key and
 * stores the API host in config.ApiConfig.host, which each HTTPManager method forwarded here
 * checks before sending. Every method returns void, so results and failures arrive only through
 * the callbacks passed in.
 */
package andes.oplus.transmitFileKit;

import andes.oplus.transmitFileKit.manager.HTTPManager;
import andes.oplus.transmitFileKit.pojo.LinkInfo;
import andes.oplus.transmitFileKit.util.NetworkUtil;
import andes.oplus.transmitFileKit.util.TransmitLog;
import andes.oplus.transmitFileKit.util.UrlTemplates;

import android.content.Context;

import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.SdkAgent;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.AccountAgentClient;
import com.heytap.usercenter.accountsdk.AccountSDKConfig;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

import callback.AutoSyncCallback;
import callback.CreateGroupCallback;
import callback.DeleteCallback;
import callback.FileListCallback;
import callback.FinishGroupCallback;
import callback.InitCallback;
import callback.SpaceCallback;
import callback.UploadResultCallback;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransmitSdkAgent {
    private static final String TAG = "TransmitSdkAgent";

    /**
     * The class keeps no instance state, so an instance made with this public constructor behaves
     * the same as the one from getInstance().
     */
    public TransmitSdkAgent() {}

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this nested class, using
     * the JVM's thread-safe class initialization.
     */
    public static class SingletonHolder {
        public static final TransmitSdkAgent INSTANCE = new TransmitSdkAgent();
    }

    public static TransmitSdkAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This and the other one-line methods forward their arguments unchanged; validation, signing
     * and the callback outcome are all handled in the matching HTTPManager method.
     */
    public void createGroup(String token, String batchNum, CreateGroupCallback callback, Long uploadTime) {
        HTTPManager.createGroup(token, batchNum, callback, uploadTime);
    }

    public void deleteFile(String token, Map<String, String> deleteInfo, List<String> batchNums, DeleteCallback callback) {
        HTTPManager.deleteFile(token, deleteInfo, batchNums, callback);
    }

    public void finishGroup(String token, String batchNum, FinishGroupCallback callback) {
        HTTPManager.finishGroup(token, batchNum, callback);
    }

    public void getFileList(String token, Integer pageNum, Integer pageSize, FileListCallback callback) {
        HTTPManager.getFileList(token, pageNum, pageSize, callback);
    }

    public void querySpace(String token, SpaceCallback spaceCallback) {
        HTTPManager.querySpace(token, spaceCallback);
    }

    /**
     * Both branches first initialize SdkAgent and the AccountAgent context, then pick an account
     * environment. Only PRE_RELEASE and RELEASE take the release setting, so DEVELOPMENT, TEST and
     * a null environment all take the test one.
     */
    public void initAccountSdk(Context context, TransmitSdkConfig.Environment environment, boolean isOnePlus) {
        if (isOnePlus) {
            TransmitLog.info(TAG, "init oneplus account sdk");
            SdkAgent.init(context);
            AccountAgent.initContextIfNeeded(context);
            AccountSDKConfig config = null;

            if (environment != TransmitSdkConfig.Environment.PRE_RELEASE
                    && environment != TransmitSdkConfig.Environment.RELEASE) {
                TransmitLog.info(TAG, "init oneplus account sdk, dev or test environment");

                config = new AccountSDKConfig.Builder()
                        .context(context)
                        .env(AccountSDKConfig.ENV.ENV_OP_TEST_3)
                        .create();

            } else {
                TransmitLog.info(TAG, "init oneplus account sdk, pre or release environment");

                config = new AccountSDKConfig.Builder()
                        .context(context)
                        .env(AccountSDKConfig.ENV.ENV_OP_RELEASE)
                        .create();
            }

            // Only the OnePlus path hands its config to AccountAgentClient; the other path passes
            // its own config to AccountSdk.init instead.
            AccountAgentClient.get().init(config);

        } else {
            TransmitLog.info(TAG, "init heytap account sdk");
            SdkAgent.init(context);
            AccountAgent.initContextIfNeeded(context);
            AccountConfig accountConfig = null;

            if (environment != TransmitSdkConfig.Environment.PRE_RELEASE
                    && environment != TransmitSdkConfig.Environment.RELEASE) {
                TransmitLog.info(TAG, "init heytap account sdk, dev or test environment");
                accountConfig = new AccountConfig.AccountConfigBuilder()
                        .setEnv(2)
                        .build();
            } else {
                TransmitLog.info(TAG, "init heytap account sdk, pre or release environment");
                accountConfig = new AccountConfig.AccountConfigBuilder()
                        .setEnv(0)
                        .build();
            }

            AccountSdk.init(context, accountConfig);
        }
    }

    /**
     * initSdk runs from the loginAndInit account callbacks, but it is public and can also be
     * called directly with a known region and ssoid.
     */
    public final void initSdk(Context context, String appId, TransmitSdkConfig.Environment environment,
                         String region, String userSsoid, InitCallback initCallback) {
        // A null or empty region fails with 10015 before any shared field is written, so the host
        // and config from an earlier successful run stay in place.
        if (region == null || "".equals(region)) {
            initCallback.onFailure(10015);
            TransmitLog.logLongError(TAG, "sdk initialized failed, region is null or empty.");
            return;
        }

        // Upper-casing with Locale.ROOT makes the region matching independent of the device
        // locale, e.g. "in" always becomes "IN" rather than a locale-specific dotted capital I.
        region = region.toUpperCase(Locale.ROOT);
        // The application context is stored instead of the caller's context, so the static field
        // does not keep a short-lived context such as an Activity alive.
        TransmitSdkConfig.appContext = context.getApplicationContext();
        TransmitSdkConfig.deviceType = 1;
        TransmitSdkConfig.appId = appId;
        TransmitSdkConfig.packageName = context.getPackageName();
        TransmitSdkConfig.environment = environment;
        TransmitSdkConfig.ssoId = userSsoid;
        setAppSecret(environment);

        // Non-release environments use a fixed host; release picks the host by account region
        if (environment == TransmitSdkConfig.Environment.DEVELOPMENT ||
                environment == TransmitSdkConfig.Environment.TEST ||
                environment == TransmitSdkConfig.Environment.PRE_RELEASE) {
            config.ApiConfig.host = UrlTemplates.buildBaseUrl(environment);
        } else {
            // Region checks use substring matching in this order: CN, US, IN, then the European
            // list, with every other region on the quaternary host. For example, "DE" misses the
            // first three, is found in europeRegions and gets the secondary URL; "BR" matches
            // nothing and falls through to the quaternary URL.
            if (region.contains("CN")) {
                config.ApiConfig.host = UrlTemplates.buildPrimaryUrl();
            } else if (region.contains("US")) {
                config.ApiConfig.host = UrlTemplates.buildQuinaryUrl();
            } else if (region.contains("IN")) {
                config.ApiConfig.host = UrlTemplates.buildTertiaryUrl();
            } else {
                String europeRegions = "GB,SK,SI,SE,FR,FI,RO,ES,EE,PT,DK,DE,PL,CY,CH,BG,BE,NO,NL,LU,LT,LI,IT,IS,IE,HU,HR,TR,CZ,AT,GR,MT,MD,LV";
                if (europeRegions.contains(region)) {
                    config.ApiConfig.host = UrlTemplates.buildSecondaryUrl();
                } else {
                    config.ApiConfig.host = UrlTemplates.buildQuaternaryUrl();
                }
            }
        }
        TransmitLog.debug(TAG, "host = " + config.ApiConfig.host);
        // The chosen host goes back to the caller; it is the same static value that the
        // HTTPManager methods check against null before each request.
        initCallback.onSuccessful(config.ApiConfig.host);
    }

    /**
     * DEVELOPMENT and TEST select the test sign key; every other value, including PRE_RELEASE and
     * null, selects the release key. SignUtil.signKey is static, so the choice applies to all
     * signing that follows.
     */
    public final void setAppSecret(TransmitSdkConfig.Environment environment) {
        if (environment == TransmitSdkConfig.Environment.DEVELOPMENT ||
                environment == TransmitSdkConfig.Environment.TEST) {
            andes.oplus.transmitFileKit.util.SignUtil.signKey = "YOUR_TEST_SIGN_KEY";
        } else {
            andes.oplus.transmitFileKit.util.SignUtil.signKey = "YOUR_RELEASE_SIGN_KEY";
        }
    }

    /**
     * Checks connectivity, gets the signed-in account from the brand-specific account SDK and
     * passes its country and ssoid to initSdk. Every failure branch here reports 10015 through
     * initCallback.
     */
    public void loginAndInit(Context context, String appId, TransmitSdkConfig.Environment environment,
                             InitCallback initCallback, boolean isOnePlus) {
        if (!NetworkUtil.isInternetConnected(context)) {
            TransmitLog.logLongError(TAG, "network not available!");
            initCallback.onFailure(10015);
            return;
        }

        if (isOnePlus) {
            // Only this branch sets the static isOnePlus flag, which makes HTTPManager add brand
            // ONEPLUS to the requests it builds; the other branch leaves the flag unchanged.
            TransmitSdkConfig.isOnePlus = true;
            AccountAgent.getSignInAccount(context, "", new AccountNameTask.onReqAccountCallback<SignInAccount>() {
                @Override
                public void onReqStart() {
                    TransmitLog.info(TAG, "start request signInAccount");
                }

                @Override
                public void onReqFinish(SignInAccount signInAccount) {
                    // Only an account that is already logged in proceeds; unlike the AccountSdk
                    // branch below, this branch never asks the user to sign in.
                    if (signInAccount.isLogin) {
                        String region = signInAccount.userInfo.country;
                        String userSsoid = signInAccount.userInfo.ssoid;
                        TransmitLog.debug(TAG, "ssoid = " + userSsoid);
                        initSdk(context, appId, environment, region, userSsoid, initCallback);
                    } else {
                        TransmitLog.logLongError(TAG, "sdk initialized failed, getSignInAccount failed.");

                        initCallback.onFailure(10015);
                    }
                }

                @Override
                public void onReqLoading() {

                }
            });
        } else {
            // Code 0 is treated as success. CODE_NOT_SIGNED_IN triggers reqSignInAccount, and a
            // successful response from that call also leads to initSdk. Any other code fails.
            AccountSdk.getSignInAccount(response -> {
                TransmitLog.debug(TAG, "getSignInAccount -> response = " + response);
                if (response.getCode() == 0) {
                    TransmitLog.info(TAG, "getSignInAccount successfully");
                    // The response is cast to SignInAccount; its country becomes the region that
                    // initSdk validates and uses to pick the host.
                    String region = ((SignInAccount) response.getResponse()).userInfo.country;
                    String userSsoid = ((SignInAccount) response.getResponse()).userInfo.ssoid;
                    initSdk(context, appId, environment, region, userSsoid, initCallback);
                } else if (response.getCode() == AccountSdk.CODE_NOT_SIGNED_IN) {
                    AccountSdk.reqSignInAccount(signInResponse -> {
                        TransmitLog.debug(TAG, "reqSignInAccount -> response = " + signInResponse);
                        if (signInResponse.getCode() == 0) {
                            String region = ((SignInAccount) signInResponse.getResponse()).userInfo.country;
                            String userSsoid = ((SignInAccount) signInResponse.getResponse()).userInfo.ssoid;
                            initSdk(context, appId, environment, region, userSsoid, initCallback);
                        } else {
                            TransmitLog.logLongError(TAG, "sdk initialized failed, reqSignInAccount response code != 0");
                            initCallback.onFailure(10015);
                        }
                    });
                } else {
                    TransmitLog.logLongError(TAG, "sdk initialized failed, getSignInAccount response code != 0");
                    initCallback.onFailure(10015);
                }
            });
        }
    }

    public void setAutoSync(String token, AutoSyncCallback autoSyncCallback) {
        HTTPManager.setAutoSync(token, autoSyncCallback);
    }

    public void setLogEnabled(boolean enabled) {
        TransmitLog.setEnabled(enabled);
    }

    /**
     * Arguments are reordered for HTTPManager.uploadLink, which takes (sdkGroupId, sdkFileId,
     * batchNum), so transferId is sent as sdkFileId.
     */
    public void uploadLink(String token, LinkInfo linkInfo, UploadResultCallback callback, String batchNum, String sdkGroupId, String transferId, Long uploadTime) {
        HTTPManager.uploadLink(token, linkInfo, callback, sdkGroupId, transferId, batchNum, uploadTime);
    }

    /**
     * The same reordering as uploadLink applies: transferId reaches HTTPManager.uploadText as
     * sdkFileId.
     */
    public void uploadText(String token, String textFileName, String textContent, UploadResultCallback callback, String batchNum, String sdkGroupId, String transferId, Long uploadTime) {
        HTTPManager.uploadText(token, textFileName, textContent, callback, sdkGroupId, transferId, batchNum, uploadTime);
    }
}
