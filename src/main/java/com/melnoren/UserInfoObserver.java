/*
 * Handles the first value from the local user-info query. If checkUserInfo returns true, the local
 * source is attached again under LoadingObserver and a remote request built with the account's
 * auth token is watched by CoreResponseObserver. If it returns false, the local source stays
 * attached with an observer that reports error code 2000, carrying each local value.
 */
package com.melnoren;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.utils.StatusCodeUtil;
import com.platform.usercenter.basic.core.mvvm.Resource;

/**
 * 观察本地用户信息，需要时再从网络获取。
 */
public class UserInfoObserver implements Observer {
    public final AccountCommand command;
    public final LiveData userInfoSource;

    public UserInfoObserver(AccountCommand command, LiveData userInfoSource) {
        this.command = command;
        this.userInfoSource = userInfoSource;
    }

    @Override
    public void onChanged(@Nullable Object localData) {
        // MediatorLiveData.addSource throws if a source is added again with a different observer,
        // so the source is removed before it is re-added with a new one.
        command.result.removeSource(userInfoSource);
        UserInfoCommand userInfoCommand = (UserInfoCommand) command;
        if (userInfoCommand.checkUserInfo((BasicUserInfo) localData)) {
            String authToken = userInfoCommand.accountEntity.authToken;
            LiveData remoteSource = new RemoteUserInfoRequest(userInfoCommand.repository.remoteDataSource,
                    authToken).asLiveData();
            // Until the remote response arrives, local values appear as loading rather than
            // success.
            command.result.addSource(this.userInfoSource, new LoadingObserver(command));
            command.result.addSource(remoteSource, new CoreResponseObserver(this.command, remoteSource, this.userInfoSource));
        } else {
            // Recorded so that the next handle call can detach this source.
            command.sourceLiveData = userInfoSource;
            command.result.addSource(this.userInfoSource, new Observer() {
                @Override
                public void onChanged(@Nullable Object localData) {
                    // parseInt of the literal gives the int 2000, and the message is looked up for
                    // the same code string.
                    AccountCommand.setValueIfChanged(command, Resource.error(Integer.parseInt("2000"), StatusCodeUtil.matchResultMsg("2000"), localData));
                }
            });
        }
    }
}
