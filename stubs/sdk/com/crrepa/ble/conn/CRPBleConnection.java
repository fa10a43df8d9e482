// Stand-in for the CRP wristband SDK's connection to one wristband. The wristband is played by
// the stand-in server: each request is asked over loopback (standin.Loopback) of the device named
// by the wristband's address ("connect", "steps", "battery", "blood pressure", "heart rate"), and
// its answer is reported through the app's listeners. No answer means the wristband is gone: the
// connection then reports state 0. Connection states come on the main thread, readings on the
// connection's own thread.
package com.crrepa.ble.conn;

import android.os.Handler;
import android.os.Looper;

import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.callback.CRPDeviceBatteryCallback;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.Loopback;

public class CRPBleConnection {
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private final String m_strAddress;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final ExecutorService m_executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private int m_s32State = STATE_DISCONNECTED;
    private boolean m_bIsClosed;
    private volatile boolean m_bIsMeasureBloodPressure, m_bIsMeasureHeartRate;
    private volatile CRPBleConnectionStateListener m_stateListener;
    private volatile CRPStepChangeListener m_stepChangeListener;
    private volatile CRPBloodPressureChangeListener m_bloodPressureChangeListener;
    private volatile CRPHeartRateChangeListener m_heartRateChangeListener;

    CRPBleConnection(String address) {
        m_strAddress = address;
    }

    void open() {
        setState(STATE_CONNECTING);
        m_executor.execute(() -> setState(Loopback.ask(m_strAddress, "connect") != null ? STATE_CONNECTED : STATE_DISCONNECTED));
    }

    void close() {
        m_bIsMeasureBloodPressure = false;
        m_bIsMeasureHeartRate = false;
        setState(STATE_DISCONNECTED);
    }

    synchronized boolean isConnected() {
        return m_s32State == STATE_CONNECTED;
    }

    synchronized boolean isClosed() {
        return m_bIsClosed;
    }

    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        m_stateListener = listener;
    }

    public void setStepChangeListener(CRPStepChangeListener listener) {
        m_stepChangeListener = listener;
    }

    public void setBloodPressureChangeListener(CRPBloodPressureChangeListener listener) {
        m_bloodPressureChangeListener = listener;
    }

    public void setHeartRateChangeListener(CRPHeartRateChangeListener listener) {
        m_heartRateChangeListener = listener;
    }

    /** Today's steps, to the step listener. */
    public void syncStep() {
        request("steps", strAnswer -> {
            CRPStepChangeListener listener = m_stepChangeListener;
            if (listener != null) {
                listener.onStepChange(new CRPStepInfo(Integer.parseInt(strAnswer.trim())));
            }
        });
    }

    /** The battery level in percent, to the callback. */
    public void queryDeviceBattery(final CRPDeviceBatteryCallback callback) {
        request("battery", strAnswer -> callback.onDeviceBattery(Integer.parseInt(strAnswer.trim())));
    }

    /** One blood pressure measurement ("<systolic> <diastolic>"), to the listener unless stopped first. */
    public void startMeasureBloodPressure() {
        m_bIsMeasureBloodPressure = true;
        request("blood pressure", strAnswer -> {
            CRPBloodPressureChangeListener listener = m_bloodPressureChangeListener;
            if (m_bIsMeasureBloodPressure && listener != null) {
                m_bIsMeasureBloodPressure = false;
                String[] aryValue = strAnswer.trim().split("\\s+");
                listener.onBloodPressureChange(Integer.parseInt(aryValue[0]), Integer.parseInt(aryValue[1]));
            }
        });
    }

    public void stopMeasureBloodPressure() {
        m_bIsMeasureBloodPressure = false;
    }

    /** One heart rate measurement, to the listener unless stopped first. */
    public void startMeasureHeartRate() {
        m_bIsMeasureHeartRate = true;
        request("heart rate", strAnswer -> {
            CRPHeartRateChangeListener listener = m_heartRateChangeListener;
            if (m_bIsMeasureHeartRate && listener != null) {
                m_bIsMeasureHeartRate = false;
                listener.onHeartRateChange(Integer.parseInt(strAnswer.trim()));
            }
        });
    }

    public void stopMeasureHeartRate() {
        m_bIsMeasureHeartRate = false;
    }

    private interface Reply {
        void onAnswer(String strAnswer);
    }

    // Asks the wristband on the connection's thread; only while connected.
    private void request(final String strRequest, final Reply reply) {
        if (!isConnected()) {
            return;
        }
        m_executor.execute(() -> {
            String strAnswer = Loopback.ask(m_strAddress, strRequest);
            if (strAnswer == null) {
                setState(STATE_DISCONNECTED);
            } else if (isConnected()) {
                reply.onAnswer(strAnswer);
            }
        });
    }

    // Reports each change once, on the main thread, to the listener set by then.
    private void setState(final int s32State) {
        synchronized (this) {
            if (m_bIsClosed || m_s32State == s32State) {
                return;
            }
            m_s32State = s32State;
            m_bIsClosed = s32State == STATE_DISCONNECTED;
        }
        m_handler.post(() -> {
            CRPBleConnectionStateListener listener = m_stateListener;
            if (listener != null) {
                listener.onConnectionStateChange(s32State);
            }
        });
    }
}
