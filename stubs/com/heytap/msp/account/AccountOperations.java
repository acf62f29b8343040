package com.heytap.msp.account;

import android.content.Context;

import com.heytap.msp.account.bean.AccountCountry;
import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.base.SdkManager;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.nearme.aidl.UserEntity;

import java.util.concurrent.atomic.AtomicBoolean;

// Stand-in for the account SDK's local operations (used when the account service app is not):
// each one answers its request from the sign-in stand-in's state (AccountSdk) through the
// manager. Calls that need a signed-in account answer "not signed in" otherwise; opening the
// account settings needs the account app and answers "App Not Exist" (20511).
public class AccountOperations {
    public static boolean useApp = false;
    private static final AtomicBoolean INIT_FLAG = new AtomicBoolean(false);

    public static AtomicBoolean getInitFlag() {
        return INIT_FLAG;
    }

    public static void init(Context context, Object accountConfig) {
        SdkManager.getInstance().setContext(context);
        INIT_FLAG.set(true);
    }

    private static void answer(Request request, Object data) {
        Response response = new Response();
        response.setCode(0);
        response.setMessage("success");
        response.setData(JsonUtil.toJson(data));
        SdkManager.getInstance().dispatchResponse(request, response);
    }

    private static void fail(Request request, int code, String message) {
        SdkManager.getInstance().dispatchResponse(request, Response.create(code, message, Response.class));
    }

    private static void answerSignedIn(Request request, Object data) {
        if (AccountSdk.isLogin()) {
            answer(request, data);
        } else {
            fail(request, AccountSdk.CODE_NOT_SIGNED_IN, "not signed in");
        }
    }

    private static UserEntity userEntity() {
        UserEntity entity = new UserEntity();
        entity.authToken = AccountSdk.getToken();
        return entity;
    }

    /** No sign-in screen exists here: a signed-out device answers "not signed in". */
    public static void reqSignInAccount(Context context, Request request) {
        answerSignedIn(request, AccountSdk.currentSignInAccount());
    }

    public static void getSignIn(Context context, Request request) {
        answerSignedIn(request, AccountSdk.currentSignInAccount());
    }

    public static void accountReqReSignIn(Context context, Request request) {
        answerSignedIn(request, userEntity());
    }

    public static void accountReqToken(Context context, Request request) {
        answerSignedIn(request, userEntity());
    }

    public static void reqToken(Context context, Request request) {
        answerSignedIn(request, userEntity());
    }

    public static void reqReSignIn(Context context, Request request) {
        answerSignedIn(request, userEntity());
    }

    public static void isLogin(Context context, Request request) {
        answer(request, AccountSdk.isLogin());
    }

    public static void getToken(Context context, Request request) {
        AuthToken token = new AuthToken();
        token.authToken = AccountSdk.getToken();
        answerSignedIn(request, token);
    }

    public static void isSupportAccountCountry(Context context, Request request) {
        answer(request, AccountFacade.isSupportAccountCountry());
    }

    public static void reqAccountCountry(Context context, Request request) {
        AccountCountry country = new AccountCountry();
        country.country = AccountFacade.reqAccountCountry();
        answerSignedIn(request, country);
    }

    public static void getUserName(Context context, Request request) {
        UserName name = new UserName();
        name.userName = AccountFacade.getUserName();
        answerSignedIn(request, name);
    }

    public static void getAccountInfo(Context context, Request request) {
        answerSignedIn(request, AccountSdk.getAccountEntity());
    }

    public static void getAccountEntity(Context context, Request request) {
        answerSignedIn(request, AccountSdk.getAccountEntity());
    }

    public static void getAccountResult(Context context, Request request) {
        answer(request, AccountFacade.getAccountResult());
    }

    public static void reqLogout(Context context, Request request) {
        AccountSdk.signOut();
        answer(request, true);
    }

    public static void startAccountSettingActivity(Context context, Request request) {
        fail(request, 20511, "App Not Exist");
    }
}
