/*
 * Reacts to the remote user-info response by detaching both the remote and the local source from
 * result. If the response carries data, saving and the final success are handed to
 * SaveUserInfoTask on the disk-IO executor. Otherwise the local source is attached again so that
 * ErrorResultObserver can report the error together with the local data.
 */
package com.melnoren;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.platform.usercenter.basic.core.mvvm.CoreResponse;

public class CoreResponseObserver implements Observer {
    public final AccountCommand command;
    public final LiveData remoteSource;
    public final LiveData localSource;

    public CoreResponseObserver(AccountCommand command, LiveData remoteSource, LiveData localSource) {
        this.command = command;
        this.remoteSource = remoteSource;
        this.localSource = localSource;
    }

    @Override
    public void onChanged(@Nullable Object success) {
        CoreResponse response = (CoreResponse) success;
        // The local source is removed as well, so LoadingObserver stops, and later addSource calls
        // for it take a new observer.
        command.result.removeSource(this.remoteSource);
        command.result.removeSource(this.localSource);
        // Only data being non-null picks the success path; the response's code and error are not
        // checked here.
        if (response.getData() != null) {
            SaveUserInfoTask saveUserInfoTask = new SaveUserInfoTask(this, response);
            command.executors.diskIO().execute(saveUserInfoTask);
        } else {
            // Recorded so that the next handle call can detach this local source.
            command.sourceLiveData = this.localSource;
            command.result.addSource(this.localSource, new ErrorResultObserver(this, response));
        }
    }

}
