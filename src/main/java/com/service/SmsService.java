/*
 * Watches incoming SMS while the service runs: onCreate registers an SMS_RECEIVED receiver and
 * onDestroy unregisters it. For each message the receiver joins the text parts and keeps the last
 * 11 characters of the sender address. It compares that value with every alarm phone number stored
 * in MaMsmDataBase, and each match shows the text in a toast and logs it as received under the
 * stored name.
 */
package com.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.database.MaMsmDataBase;

/**
 * 短信服务
 */
public class SmsService extends Service
{
    private final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private SMSMsgReceiver m_SMSMsgReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        m_SMSMsgReceiver = new SMSMsgReceiver();
        registerReceiver(m_SMSMsgReceiver, filter);
    }

    public class SMSMsgReceiver extends BroadcastReceiver
    {
        /**
         * Written by getMessage and read by the match loop in onReceive, so getMessage must run
         * first on each broadcast.
         */
        private String m_strTelNum = null;
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(SMS_RECEIVED))
            {
                String smsContent = getMessage(intent);
                MaMsmDataBase dataBase = new MaMsmDataBase();
                Cursor cur = dataBase.fetchDeviceAllData();
                if (cur != null && cur.getCount() > 0)
                {
                    // Tel and name columns are copied into arrays sized to the row count, then
                    // matched in a second pass; a number stored twice is toasted and logged twice.
                    String[] arrayTel = new String[cur.getCount()];
                    String[] arrayName = new String[cur.getCount()];
                    int i=0;
                    while (cur.moveToNext())
                    {
                        arrayTel[i] = cur.getString(cur
                                .getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
                        arrayName[i] = cur.getString(cur
                                .getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
                        i++;
                    }
                    for(i = 0; i < cur.getCount(); i++)
                    {
                        // The comparison is exact, so a stored number must equal the trimmed form;
                        // for example, sender +441234567890 becomes 41234567890.
                        if(arrayTel[i].equals(m_strTelNum))
                        {
                            Toast.makeText(context, smsContent, Toast.LENGTH_SHORT).show();
                            dataBase.insertLogData(arrayName[i], arrayTel[i], smsContent, MaMsmDataBase.LOG_RECV);
                        }
                    }
                }
                if (cur != null)
                {
                    cur.close();
                }
            }
        }
        // 获取消息内容，并记录发送号码的后11位
        private String getMessage(Intent intent)
        {
            String ret = "";
            Bundle bundle = intent.getExtras();
            String strAddr = "";
            if (bundle != null)
            {
                // 获取短信的发送号码以及内容
                SmsMessage[] message;
                // A long SMS arrives as several PDUs; the bodies are joined in order and the
                // sender is taken from the last part.
                Object[] data = (Object[]) bundle.get("pdus");
                message = new SmsMessage[data.length];
                String content;
                for (int i = 0; i < data.length; i++)
                {
                    message[i] = SmsMessage.createFromPdu((byte []) data[i]);
                }
                for (int i = 0; i < message.length; i++)
                {
                    strAddr = message[i].getDisplayOriginatingAddress();
                    content = message[i].getDisplayMessageBody();
                    ret += content;
                }
                m_strTelNum = strAddr;
                int len = m_strTelNum.length();
                // Addresses shorter than 11 characters are kept whole.
                if(len >= 11)
                {
                    m_strTelNum = m_strTelNum.substring(len-11,len);
                }
            }
            return ret;
        }
    }

    @Override
    public void onDestroy()
    {
        // The receiver registered in onCreate is removed here so it does not outlive the service.
        unregisterReceiver(m_SMSMsgReceiver);
        super.onDestroy();
    }
}
