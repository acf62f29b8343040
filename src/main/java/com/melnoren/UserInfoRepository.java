/*
 * Groups the two user-info sources built from one context. LocalDataSource reads the cached
 * preferences by key, and RemoteDataSource checks a token against the current sign-in and returns
 * either that account's info or an error response.
 */
package com.melnoren;

import android.content.Context;

import com.heytap.msp.sdk.AccountSdk;
import com.heytap.usercenter.accountsdk.helper.AccountPrefUtils;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

/**
 * The account SDK's user-info repository: the local side is the preference cache,
 * the remote side answers from the sign-in stand-in (AccountSdk) instead of the account server.
 */
public class UserInfoRepository {
    public final LocalDataSource localDataSource;
    public final RemoteDataSource remoteDataSource;

    public UserInfoRepository(Context context) {
        localDataSource = new LocalDataSource(context);
        remoteDataSource = new RemoteDataSource();
    }

    public static class LocalDataSource {
        public final Context context;

        public LocalDataSource(Context context) {
            this.context = context;
        }

        public BasicUserInfo query(String key) {
            // A null key never reaches the preferences; it simply means no cached info.
            return key == null ? null : AccountPrefUtils.getUserInfo(context, key);
        }
    }

    public static class RemoteDataSource {
        /** The user info of the signed-in account whose token this is; an error otherwise. */
        public CoreResponse<BasicUserInfo> queryUserBasicInfo(String authToken) {
            SignInAccount account = AccountSdk.currentSignInAccount();
            // One error covers all three cases: signed out, no token, or a token that differs from
            // the current one. An outdated token therefore fails after the account signs in again.
            if (!account.isLogin || authToken == null || !authToken.equals(account.token)) {
                return CoreResponse.error(AccountSdk.CODE_NOT_SIGNED_IN, "token is not signed in");
            }
            return CoreResponse.success(account.userInfo);
        }
    }
}
