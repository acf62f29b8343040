package com.platform.usercenter.basic.core.mvvm.protocol;

import androidx.lifecycle.LiveData;

import com.platform.usercenter.basic.core.mvvm.Resource;

// Stand-in for the user-centre base library's command: handle() runs it, asLiveData() gives its
// result states.
public interface ProtocolCommand<T> {
    LiveData<Resource<T>> asLiveData();

    void handle();
}
