// Stand-in for the vendor account service's user record: the token the server accepts.
package com.nearme.aidl;

public class UserEntity {
    public String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
