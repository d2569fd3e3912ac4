package com.mellario.sms;

import android.content.Intent;

/**
 * 短信发送结果的监听器.
 */

public interface SmsListener {
    
    /**
     * 信息发送的回复.
     * 
     * @param requestCode
     *            用于确认消息的id
     * @param resultCode
     *            短信发送的结果代码
     * @param phoneNumber
     *            发送的目标地址（收件人号码）.
     * @param intent
     *            多个参数.
     */
    public void onSent(int requestCode, int resultCode, String phoneNumber, Intent intent);
    
    /**
     * 短信送达的回复.
     * 
     * @param requestCode
     *            用于确认消息的id
     * @param resultCode
     *            短信发送的结果代码
     * @param phoneNumber
     *            发送的目标地址（收件人号码）.
     * @param intent
     *            多个参数.
     */
    public void onDelivered(int requestCode, int resultCode, String phoneNumber, Intent intent);
}
