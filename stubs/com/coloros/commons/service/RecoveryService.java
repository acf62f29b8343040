// Stand-in for the vendor "reset settings" host service (com.coloros.commons.service.RecoveryService):
// the system's reset flow binds it and calls recovery() on the binder; a subclass resets its own
// settings in doRecoveryOperation.
package com.coloros.commons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class RecoveryService extends Service {
    public class LocalBinder extends Binder {
        public boolean recovery() {
            return doRecoveryOperation(RecoveryService.this);
        }
    }

    private final IBinder mBinder = new LocalBinder();

    public abstract boolean doRecoveryOperation(Context context);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
