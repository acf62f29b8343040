/*
 * Base command that publishes Resource values through one MediatorLiveData, result. handle sets
 * loading, detaches the previous source and attaches a local user-info query watched by
 * UserInfoObserver. The observers in this package then swap sources in and out of result and
 * record the active one in sourceLiveData. handle casts this to UserInfoCommand, so any other
 * subclass fails with ClassCastException.
 */
package com.melnoren;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.platform.usercenter.basic.core.mvvm.AppExecutors;
import com.platform.usercenter.basic.core.mvvm.Objects;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.basic.core.mvvm.protocol.ProtocolCommand;

public abstract class AccountCommand<ResultType, RequestType> implements ProtocolCommand<ResultType> {

    public final AppExecutors executors = AppExecutors.getInstance();
    public final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    /**
     * The source currently feeding result. Observers set it so that the next handle call can
     * detach it.
     */
    public LiveData<ResultType> sourceLiveData;

    /**
     * Objects.equals is compared against the current value, so a repeated Resource does not notify
     * observers again. LiveData.setValue must be called on the main thread.
     */
    public static void setValueIfChanged(AccountCommand command, Resource newValue) {
        if (!Objects.equals(command.result.getValue(), newValue)) {
            command.result.setValue(newValue);
        }
    }

    @Override
    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    @Override
    public void handle() {
        setValueIfChanged(this, Resource.<ResultType>loading(null));
        LiveData<ResultType> dbSource = sourceLiveData;
        if (dbSource != null) {
            // Detaching first stops an earlier query from still pushing values into result after a
            // new handle call.
            result.removeSource(dbSource);
        }
        UserInfoCommand userInfoCommand = (UserInfoCommand) this;
        final LiveData userInfoSource = new LocalUserInfoQuery(userInfoCommand.repository.localDataSource,
                userInfoCommand.accountEntity).getLiveData();
        result.addSource(userInfoSource, new UserInfoObserver(this, userInfoSource));
    }
}
