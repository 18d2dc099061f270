package com.example.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.utils.TimeAndDateSetter;

/**
 * Registered for ACTION_TIME_TICK by the lock page: refreshes its time and date every minute.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    private TextView tvTime, tvDate;

    public TimeChangeReceiver(TextView tvTime, TextView tvDate) {
        this.tvTime = tvTime;
        this.tvDate = tvDate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new TimeAndDateSetter(context, tvTime, tvDate).setTimeAndDate();
    }
}
