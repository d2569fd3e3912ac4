/*
 * Passes SMS send and delivery results to SmsListener objects kept in one static list. onReceive
 * reads the number, requestCode (default -1) and end (default true) extras, and only when end is
 * true does it dispatch by action. It passes along the broadcast's result code. The receiver
 * itself implements SmsListener: its onSent and onDelivered loop over the list under the list's
 * lock and skip null entries.
 */
package com.mellario.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发信息的广播处理器.
 */

public final class SmsReceiver extends BroadcastReceiver implements SmsListener {
    
    /**
     * Shared by all instances; the shown methods lock on the list itself while iterating.
     */
    private static final List<SmsListener> listeners = new ArrayList<SmsListener>();
    
    private static final AtomicInteger requestCounter = new AtomicInteger();
    
    public SmsReceiver() {
    }
    
    /**
     * 信息发送成功的回复.
     */
    @Override
    public final void onSent(int requestCode, int resultCode, String phoneNumber, Intent intent) {
        synchronized (listeners) {
            int size = listeners.size();
            
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    SmsListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onSent(requestCode, resultCode, phoneNumber, intent);
                    }
                }
            }
        }
    }
    
    /**
     * 信息送达的回复.
     */
    @Override
    public final void onDelivered(int requestCode, int resultCode, String phoneNumber, Intent intent) {
        synchronized (listeners) {
            int size = listeners.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    SmsListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDelivered(requestCode, resultCode, phoneNumber, intent);
                    }
                }
            }
        }
    }
    
    /**
     * 广播接收事件.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final String phoneNumber = intent.getStringExtra("number");
        int requestCode = intent.getIntExtra("requestCode", -1);
        
        // An intent without the end extra counts as final. Intents with end set to false produce
        // no callback.
        boolean end = intent.getBooleanExtra("end", true);
        if (end) {
            if ("SMS_SEND_ACTIOIN".equals(action)) {
                // getResultCode returns the result code of this ordered broadcast, which holds the
                // send outcome.
                onSent(requestCode, this.getResultCode(), phoneNumber, intent);
            }
            else if ("SMS_DELIVERED_ACTION".equals(action)) {
                onDelivered(requestCode, this.getResultCode(), phoneNumber, intent);
            }
        }
        
        // All extras are cleared after dispatch, so listeners must read anything they need from
        // the intent during the callback.
        intent.replaceExtras((Bundle) null);
    }
    
}
