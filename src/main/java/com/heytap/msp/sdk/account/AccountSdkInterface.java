/*
 * Declares the account client in two forms. Blocking getters return the sign-in state directly,
 * and overloads deliver the same answers later, wrapped in a BizResponse, through a Callback.
 * Actions such as reqToken, logout, re-sign-in and opening the account settings sit alongside
 * them, and registered callbacks can be dropped one at a time or all at once.
 */
package com.heytap.msp.sdk.account;

import android.content.Context;

import com.heytap.msp.account.bean.AccountCountry;
import com.heytap.msp.account.bean.AccountRequest;
import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.account.bean.UserName;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.nearme.aidl.UserEntity;

/**
 * The account SDK's interface: direct queries of the sign-in state, and the same queries and
 * account actions answered through a callback.
 */
public interface AccountSdkInterface {
    void init(Context context, AccountConfig accountConfig);

    AccountConfig getConfig();

    Context getContext();

    String getToken();

    String getUserName();

    boolean isLogin();

    String reqAccountCountry();

    boolean isSupportAccountCountry();

    AccountEntity getAccountEntity();

    AccountResult getAccountResult();

    /**
     * Takes an AccountRequest and answers through the callback with a UserEntity, not with the
     * AuthToken that getToken(callback) gives.
     */
    void reqToken(AccountRequest accountRequest, Callback<BizResponse<UserEntity>> callback);

    void logout();

    void logout(Callback<BizResponse<Boolean>> callback);

    void startAccountSettingsActivity();

    void isLogin(Callback<BizResponse<Boolean>> callback);

    void isSupportAccountCountry(Callback<BizResponse<Boolean>> callback);

    void getToken(Callback<BizResponse<AuthToken>> callback);

    void getUserName(Callback<BizResponse<UserName>> callback);

    void reqAccountCountry(Callback<BizResponse<AccountCountry>> callback);

    void getAccountEntity(Callback<BizResponse<AccountEntity>> callback);

    void getAccountResult(Callback<BizResponse<AccountResult>> callback);

    /**
     * The parameter is untyped, so any of the callbacks passed to the methods above can be removed
     * through it.
     */
    void removeCallback(Callback callback);

    void removeAllCallbacks();

    void reqReSignIn(Callback<BizResponse<UserEntity>> callback);

    void reqSignInAccount(Callback<BizResponse<SignInAccount>> callback);

    void getSignInAccount(Callback<BizResponse<SignInAccount>> callback);
}
