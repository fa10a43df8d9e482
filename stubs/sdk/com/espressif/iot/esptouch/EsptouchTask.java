// Stand-in for EspTouch's task. Nothing is broadcast: the devices waiting for Wi-Fi credentials
// are played by the stand-in server. The task asks its device "esptouch" over loopback
// (standin.Loopback) "config <ssid> <bssid> <password>" (URL-encoded UTF-8); the answer lists the
// devices that joined as "<bssid> <ip>" entries separated by ';'. No answer: no device joined.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Loopback;

public class EsptouchTask implements IEsptouchTask {
    private final String m_strSsid, m_strBssid, m_strPassword;
    private volatile IEsptouchListener m_listener;
    private volatile boolean m_bIsInterrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        m_strSsid = apSsid;
        m_strBssid = apBssid;
        m_strPassword = apPassword;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        m_listener = listener;
    }

    @Override
    public void interrupt() {
        m_bIsInterrupted = true;
    }

    /**
     * Unlike EspTouch's own task, which throws when it is run on the main thread or run a second
     * time, this stub has neither check, so it can be called again on the same task and from any
     * thread.
     */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> listResult = new ArrayList<>();
        String strAnswer = m_bIsInterrupted ? null
                : Loopback.ask("esptouch", "config " + encode(m_strSsid) + " " + encode(m_strBssid) + " " + encode(m_strPassword));
        if (m_bIsInterrupted) {
            return Collections.<IEsptouchResult>singletonList(new Result(false, true, null, null));
        }
        if (strAnswer != null) {
            for (String strEntry : strAnswer.split(";")) {
                if (expectTaskResultCount > 0 && listResult.size() >= expectTaskResultCount) {
                    break;
                }
                String[] aryField = strEntry.trim().split("\\s+");
                if (aryField.length < 2) {
                    continue;
                }
                Result result = new Result(true, false, aryField[0], toInetAddress(aryField[1]));
                listResult.add(result);
                IEsptouchListener listener = m_listener;
                if (listener != null) {
                    listener.onEsptouchResultAdded(result);
                }
            }
        }
        if (listResult.isEmpty()) {
            listResult.add(new Result(false, false, null, null));
        }
        return listResult;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // The device's address as answered (a numeric IP, so no name lookup).
    private static InetAddress toInetAddress(String strIp) {
        try {
            return InetAddress.getByName(strIp);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean m_bIsSuc, m_bIsCancelled;
        private final String m_strBssid;
        private final InetAddress m_inetAddress;

        Result(boolean bIsSuc, boolean bIsCancelled, String strBssid, InetAddress inetAddress) {
            m_bIsSuc = bIsSuc;
            m_bIsCancelled = bIsCancelled;
            m_strBssid = strBssid;
            m_inetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return m_bIsSuc;
        }

        @Override
        public String getBssid() {
            return m_strBssid;
        }

        @Override
        public boolean isCancelled() {
            return m_bIsCancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return m_inetAddress;
        }
    }
}
