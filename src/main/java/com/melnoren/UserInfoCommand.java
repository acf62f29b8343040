/*
 * Pairs a repository with the account whose info is wanted, and decides when cached info is stale.
 */
package com.melnoren;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.IpcAccountEntity;

/**
 * The account SDK's user-info command: for one account, the cached info is used while
 * it is fresh, otherwise it is fetched again.
 */
public class UserInfoCommand extends AccountCommand<BasicUserInfo, IpcAccountEntity> {
    public final UserInfoRepository repository;
    public final IpcAccountEntity accountEntity;

    public UserInfoCommand(UserInfoRepository repository, IpcAccountEntity accountEntity) {
        this.repository = repository;
        this.accountEntity = accountEntity;
    }

    /** True when the info must be fetched again: none cached, or its valid time has passed. */
    public boolean checkUserInfo(BasicUserInfo info) {
        // validTime is an absolute time in milliseconds. A value equal to now still counts as
        // fresh, and validTime = now + 1000 gives false.
        return info == null || info.validTime < System.currentTimeMillis();
    }
}
