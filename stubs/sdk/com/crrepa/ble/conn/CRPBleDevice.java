// Stand-in for the CRP wristband SDK's device handle: connects to the wristband at one address
// (played by the stand-in server, see CRPBleConnection).
package com.crrepa.ble.conn;

public class CRPBleDevice {
    private final String m_strAddress;
    private CRPBleConnection m_connection;

    public CRPBleDevice(String address) {
        m_strAddress = address;
    }

    /** The open connection, or a new one that starts connecting now. */
    public synchronized CRPBleConnection connect() {
        if (m_connection == null || m_connection.isClosed()) {
            m_connection = new CRPBleConnection(m_strAddress);
            m_connection.open();
        }
        return m_connection;
    }

    public synchronized boolean isConnected() {
        return m_connection != null && m_connection.isConnected();
    }

    public synchronized void disconnect() {
        if (m_connection != null) {
            m_connection.close();
        }
    }
}
