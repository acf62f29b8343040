/*
 * While the remote request runs, republishes each local value as a loading Resource through
 * setValueIfChanged.
 */
package com.melnoren;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.platform.usercenter.basic.core.mvvm.Resource;

public class LoadingObserver implements Observer {
    public final AccountCommand command;

    public LoadingObserver(AccountCommand command) {
        this.command = command;
    }

    @Override
    public void onChanged(@Nullable Object data) {
        AccountCommand.setValueIfChanged(command, Resource.loading(data));
    }
}
