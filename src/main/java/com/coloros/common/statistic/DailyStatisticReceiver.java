/*
 * Receiver whose only declared action is the date-changed broadcast; the handling itself comes
 * from subclasses.
 */
package com.coloros.common.statistic;

import android.content.Intent;

import com.coloros.common.receiver.AbstractReceiver;

public class DailyStatisticReceiver extends AbstractReceiver {

    @Override
    public String[] getActions() {
        return new String[]{Intent.ACTION_DATE_CHANGED};
    }
}
