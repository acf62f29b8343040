package com.heytap.msp.sdk.account;

// Stand-in for the account SDK's config extension; AccountConfig only carries one.
public class AccountExtension {
}
