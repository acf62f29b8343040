package com.heytap.msp.account;

import com.heytap.msp.sdk.AccountSdk;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

// Stand-in for the account SDK's direct (synchronous) queries; they answer from the sign-in
// stand-in's state (AccountSdk).
public class AccountFacade {
    public static String getToken() {
        return AccountSdk.getToken();
    }

    /** The sign-in stand-in keeps no user name. */
    public static String getUserName() {
        return null;
    }

    public static boolean isLogin() {
        return AccountSdk.isLogin();
    }

    public static String reqAccountCountry() {
        SignInAccount account = AccountSdk.currentSignInAccount();
        return account.userInfo == null ? null : account.userInfo.country;
    }

    public static boolean isSupportAccountCountry() {
        return reqAccountCountry() != null;
    }

    public static AccountEntity getAccountEntity() {
        return AccountSdk.getAccountEntity();
    }

    public static AccountResult getAccountResult() {
        AccountResult result = new AccountResult();
        if (AccountSdk.isLogin()) {
            result.setAccountName(AccountSdk.getAccountEntity().ssoid);
            result.setResultCode(30001001);
            result.setResultMsg("success");
        } else {
            result.setResultCode(AccountSdk.CODE_NOT_SIGNED_IN);
            result.setResultMsg("not signed in");
        }
        return result;
    }
}
