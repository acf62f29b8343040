package com.heytap.msp;

import android.os.IInterface;
import android.os.RemoteException;

// Stand-in for the service app's AIDL entry: runs one request and answers through the callback.
public interface IBizBinder extends IInterface {
    void execute(FeatureUtil request, IBizBinderCallback callback) throws RemoteException;
}
