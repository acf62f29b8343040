/*
 * Implements the account SDK interface in two ways. The synchronous getters return straight from
 * AccountFacade. The callback methods give a method name and result type to an AccountSdkAgent,
 * which routes them locally or remotely and later delivers a BizResponse to the callback. init
 * stores the context and config that getContext and getConfig return, which are null until it
 * runs, and starts the one-time AccountOperations setup.
 */
package com.heytap.msp.sdk.agent;

import android.content.Context;

import com.heytap.msp.account.AccountFacade;
import com.heytap.msp.account.bean.AccountCountry;
import com.heytap.msp.account.bean.AccountRequest;
import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.account.AccountConfig;
import com.heytap.msp.sdk.account.AccountSdkInterface;
import com.heytap.msp.sdk.base.SdkManager;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;

public class AccountSdkImpl implements AccountSdkInterface {

    /**
     * Created together with this object, before init runs, so the agent takes SdkManager's context
     * rather than the one later passed to init.
     */
    public AccountSdkAgent agent = new AccountSdkAgent();
    public AccountConfig config = null;
    public Context context = null;

    @Override
    public void init(Context context, AccountConfig accountConfig) {
        this.context = context;
        this.config = accountConfig;
        // The fields above are replaced on every call, even when the agent skips the setup because
        // it already ran.
        agent.initAccountOperation(context,accountConfig);
    }

    @Override
    public AccountConfig getConfig() {
        return config;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The synchronous getters bypass the agent, so none of its app-presence checks or silent-mode
     * handling apply to them.
     */
    @Override
    public String getToken() {
        return AccountFacade.getToken();
    }

    @Override
    public String getUserName() {
        return AccountFacade.getUserName();
    }

    @Override
    public boolean isLogin() {
        return AccountFacade.isLogin();
    }

    @Override
    public String reqAccountCountry() {
        return AccountFacade.reqAccountCountry();
    }

    @Override
    public boolean isSupportAccountCountry() {
        return AccountFacade.isSupportAccountCountry();
    }

    @Override
    public AccountEntity getAccountEntity() {
        return AccountFacade.getAccountEntity();
    }

    @Override
    public AccountResult getAccountResult() {
        return AccountFacade.getAccountResult();
    }

    @Override
    public void reqToken(AccountRequest accountRequest, Callback<BizResponse<UserEntity>> callback) {
        // Sent as accountReqToken, so it takes the background silent-mode path in executeRemote,
        // and a success can trigger the agent's id refresh.
        agent.execute(accountRequest, "accountReqToken", Response.class, callback, UserEntity.class);
    }

    @Override
    public void logout() {
        // No callback and no result type are passed, so the logout outcome is not reported back to
        // the caller.
        agent.execute("reqLogout", Response.class, null, null);
    }

    @Override
    public void logout(Callback<BizResponse<Boolean>> callback) {
        agent.execute("reqLogout", Response.class, callback, Boolean.class);
    }

    @Override
    public void startAccountSettingsActivity() {
        // Also runs without a callback; locally it opens the screen from the top Activity when one
        // exists.
        agent.execute("startAccountSettingActivity", Response.class, null, null);
    }

    @Override
    public void isLogin(Callback<BizResponse<Boolean>> callback) {
        agent.execute("isLogin", Response.class, callback, Boolean.class);
    }


    @Override
    public void isSupportAccountCountry(Callback<BizResponse<Boolean>> callback) {
        agent.execute("isSupportAccountCountry", Response.class, callback, Boolean.class);
    }

    @Override
    public void getToken(Callback<BizResponse<AuthToken>> callback) {
        agent.execute("getToken", Response.class, callback, AuthToken.class);
    }

    @Override
    public void getUserName(Callback<BizResponse<UserName>> callback) {
        agent.execute("getUserName", Response.class, callback, UserName.class);
    }

    @Override
    public void reqAccountCountry(Callback<BizResponse<AccountCountry>> callback) {
        agent.execute("reqAccountCountry", Response.class, callback, AccountCountry.class);
    }


    @Override
    public void getAccountEntity(Callback<BizResponse<AccountEntity>> callback) {
        agent.execute("getAccountEntity", Response.class, callback, AccountEntity.class);
    }

    @Override
    public void getAccountResult(Callback<BizResponse<AccountResult>> callback) {
        agent.execute("getAccountResult", Response.class, callback, AccountResult.class);
    }

    @Override
    public void removeCallback(Callback callback) {
        // Delegates to the SdkManager singleton, which every agent shares.
        SdkManager.getInstance().removeCallback(callback);
    }

    @Override
    public void removeAllCallbacks() {
        SdkManager.getInstance().removeAllCallbacks();
    }


    @Override
    public void reqReSignIn(Callback<BizResponse<UserEntity>> callback) {
        // Uses the accountReqReSignIn name, which always goes remote in executeRemote and uses the
        // top Activity on the local path.
        agent.execute("accountReqReSignIn", Response.class, callback, UserEntity.class);
    }

    @Override
    public void reqSignInAccount(Callback<BizResponse<SignInAccount>> callback) {
        agent.execute("reqSignInAccount",  Response.class, callback, SignInAccount.class);
    }

    @Override
    public void getSignInAccount(Callback<BizResponse<SignInAccount>> callback) {
        // Sent under the name getSignIn, which getRemoteBizRequest marks silent.
        agent.execute("getSignIn",  Response.class, callback, SignInAccount.class);
    }
}
