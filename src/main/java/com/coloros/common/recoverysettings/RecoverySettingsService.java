/*
 * Entry point for the recovery service: it hands the context to the RecoveryProxyManager singleton
 * and reports true whatever the manager returns.
 */
package com.coloros.common.recoverysettings;

import android.content.Context;

import com.coloros.commons.service.RecoveryService;

/**
 * RecoverySettingsService to handle recovery operation
 */
public class RecoverySettingsService extends RecoveryService {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doRecoveryOperation(Context context) {
        RecoveryProxyManager.getInstance().handleRecovery(context);
        return true;
    }
}
