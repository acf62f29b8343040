/*
 * Runs the account agent on a plain Application with no account service app, collecting each
 * callback's response in a list. Each list is read right after its call returns, so each response
 * must be delivered during the call. signOut after each test keeps the sign-in state from leaking.
 */
package com.heytap.msp.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.msp.account.bean.AuthToken;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Without the account service app the account agent answers locally, from the sign-in state:
 * signed out it refuses the account and the token; signed in it hands out the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSdkImplTest {

    @After
    public void signOut() {
        AccountSdk.signOut();
    }

    @Test
    public void answersFromTheSignInState() {
        AccountSdkImpl sdk = new AccountSdkImpl();
        sdk.init(RuntimeEnvironment.getApplication(), null);
        List<BizResponse<SignInAccount>> signIns = new ArrayList<>();
        List<BizResponse<AuthToken>> tokens = new ArrayList<>();

        sdk.reqSignInAccount(signIns::add);
        sdk.getToken(tokens::add);
        assertEquals(AccountSdk.CODE_NOT_SIGNED_IN, signIns.get(0).getCode());
        assertEquals(AccountSdk.CODE_NOT_SIGNED_IN, tokens.get(0).getCode());

        // After signIn the same agent answers from the new state. Index 1 holds the second round's
        // replies, with the token passed to signIn.
        AccountSdk.signIn("1001", "token-1", "CN");
        sdk.reqSignInAccount(signIns::add);
        sdk.getToken(tokens::add);
        assertTrue(signIns.get(1).getResponse().isLogin);
        assertEquals("token-1", tokens.get(1).getResponse().authToken);
    }
}
