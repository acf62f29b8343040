/*
 * Runs the remote query right away on the calling thread and returns a new LiveData holding its
 * response. setValue needs the main thread, and every asLiveData call repeats the query. The token
 * is fixed at construction.
 */
package com.melnoren;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

/**
 * The account SDK's remote user-info request for a token.
 */
public class RemoteUserInfoRequest {
    private final UserInfoRepository.RemoteDataSource dataSource;
    private final String authToken;

    public RemoteUserInfoRequest(UserInfoRepository.RemoteDataSource dataSource, String authToken) {
        this.dataSource = dataSource;
        this.authToken = authToken;
    }

    public LiveData<CoreResponse<BasicUserInfo>> asLiveData() {
        MutableLiveData<CoreResponse<BasicUserInfo>> data = new MutableLiveData<>();
        data.setValue(dataSource.queryUserBasicInfo(authToken));
        return data;
    }
}
