// Stand-in for the second vendor account SDK (usercenter): answers from the same signed-in state
// as the AccountSdk stand-in.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.heytap.msp.sdk.AccountSdk;
import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

public class AccountAgent {
    private static Context context;

    public static void initContextIfNeeded(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static void getSignInAccount(Context ctx, String appKey,
                                        AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        callback.onReqFinish(AccountSdk.currentSignInAccount());
    }
}
