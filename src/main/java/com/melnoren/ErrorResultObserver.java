/*
 * Turns each local value into an error Resource for the command. The code and message come from
 * the response's error object when it is present, and otherwise from the response's own code and
 * message field.
 */
package com.melnoren;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.basic.core.mvvm.Resource;

public class ErrorResultObserver implements Observer {
    public final CoreResponseObserver sourceObserver;
    public final CoreResponse response;

    public ErrorResultObserver(CoreResponseObserver sourceObserver, CoreResponse response) {
        this.sourceObserver = sourceObserver;
        this.response = response;
    }

    @Override
    public void onChanged(@Nullable Object fromData) {
        if (response.getError() != null) {
            // fromData is the latest local value, so the error still carries whatever is cached
            // locally.
            AccountCommand.setValueIfChanged(sourceObserver.command, Resource.error(response.getError().code,
                    response.getError().message, fromData));
        } else {
            AccountCommand.setValueIfChanged(sourceObserver.command, Resource.error(response.getCode(), response.message, fromData));
        }
    }
}
