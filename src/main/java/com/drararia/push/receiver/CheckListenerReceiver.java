/*
 * Logs each broadcast it receives and asks the ActionListenerManager instance for this context to
 * check its timers.
 */
package com.drararia.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drararia.custom_library.utils.LogUtil;
import com.drararia.push.actionlistener.ActionListenerManager;

public class CheckListenerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e("定时闹钟来了。");
        ActionListenerManager.getInstance(context).checkTimer();
    }
}
