package com.activity.defense;

import android.widget.TextView;

import com.crrepa.ble.conn.CRPBleConnection;
import com.util.WristbandUtil;

/**
 * Base of the bracelet screens. m_bleConnection is the connection the health tab opened to the
 * bound bracelet (null while none is connected); it is read again on every resume, so subclasses
 * check it after super.onResume().
 */
public abstract class MaBaseBleActivity extends MaBaseActivity {

    protected CRPBleConnection m_bleConnection;

    @Override
    protected void onResume() {
        m_bleConnection = WristbandUtil.getCRPBleConnection();
        super.onResume();
    }

    /**
     * Sets a text from any thread; the bracelet reports on its own thread.
     */
    protected void updateTextView(final TextView textView, final String strText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(strText);
            }
        });
    }
}
