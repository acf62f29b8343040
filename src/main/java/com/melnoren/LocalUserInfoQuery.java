/*
 * Reads the cached user info for one account synchronously and hands it back in a new LiveData
 * that already holds the value, or null when nothing is cached.
 */
package com.melnoren;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.IpcAccountEntity;

/**
 * The account SDK's cached user-info query, keyed like SaveUserInfoTask: the ssoid,
 * else the account name.
 */
public class LocalUserInfoQuery {
    private final UserInfoRepository.LocalDataSource dataSource;
    private final IpcAccountEntity entity;

    public LocalUserInfoQuery(UserInfoRepository.LocalDataSource dataSource, IpcAccountEntity entity) {
        this.dataSource = dataSource;
        this.entity = entity;
    }

    public LiveData<BasicUserInfo> getLiveData() {
        // An empty ssoid counts as missing: an ssoid of "" with account name n uses n as the key.
        String key = entity.ssoid != null && !entity.ssoid.isEmpty() ? entity.ssoid : entity.accountName;
        MutableLiveData<BasicUserInfo> data = new MutableLiveData<>();
        data.setValue(dataSource.query(key));
        return data;
    }
}
