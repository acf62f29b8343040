/*
 * Runs on the disk-IO executor after a remote response with data. It stores the user info under an
 * account key, then posts to the main thread. There it attaches a new local query that publishes
 * success for every value.
 */
package com.melnoren;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.heytap.usercenter.accountsdk.helper.AccountPrefUtils;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.IpcAccountEntity;
import com.platform.usercenter.BaseApp;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.tools.log.UCLogUtil;

public class SaveUserInfoTask implements Runnable {

    public final CoreResponseObserver sourceObserver;
    public final CoreResponse response;

    public SaveUserInfoTask(CoreResponseObserver sourceObserver, CoreResponse response) {
        this.sourceObserver = sourceObserver;
        this.response = response;
    }

    @Override
    public void run() {
        BasicUserInfo info = (BasicUserInfo) response.getData();
        UserInfoCommand userInfoCommand = (UserInfoCommand) sourceObserver.command;
        IpcAccountEntity entity = userInfoCommand.accountEntity;
        // With null info nothing is cached, but the main-thread step below still runs.
        if (info != null) {
            String cacheKey;
            // The key prefers ssoid over accountName. For accountName "a" and an empty ssoid the
            // key is "a"; if both are set, ssoid wins.
            if (!TextUtils.isEmpty(entity.accountName)) {
                cacheKey = entity.accountName;
            } else {
                cacheKey = null;
            }
            if (!TextUtils.isEmpty(entity.ssoid)) {
                cacheKey = entity.ssoid;
            }
            // If neither field is set, nothing is saved and only a log line is written.
            if (TextUtils.isEmpty(cacheKey)) {
                UCLogUtil.i("LocalUserInfoDataSourcecacheKey is null");
            } else {
                UCLogUtil.i("LocalUserInfoDataSourcesave data success");
                // 缓存有效期 10 分钟
                info.validTime = System.currentTimeMillis() + 600000L;
                // The save runs on this background thread and is issued before the main-thread
                // step is posted.
                AccountPrefUtils.saveUserInfo(BaseApp.mContext, cacheKey, info);
            }
        }
        // addSource and setValue must run on the main thread, so the rest of the work is posted
        // there.
        sourceObserver.command.executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                UserInfoCommand mainCommand = (UserInfoCommand) sourceObserver.command;
                // A new local query is built after the save and recorded in sourceLiveData so that
                // handle can detach it later.
                sourceObserver.command.sourceLiveData = new LocalUserInfoQuery(mainCommand.repository.localDataSource,
                        mainCommand.accountEntity).getLiveData();
                sourceObserver.command.result.addSource(sourceObserver.command.sourceLiveData, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object localData) {
                        // Every emission of the new source is published as success, through the
                        // same no-repeat check.
                        AccountCommand.setValueIfChanged(sourceObserver.command, Resource.success(localData));
                    }
                });
            }
        });
    }
}
