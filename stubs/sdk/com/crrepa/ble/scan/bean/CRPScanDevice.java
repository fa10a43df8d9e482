// Stand-in for the CRP wristband SDK's scan result: the wristband found, by name and address.
package com.crrepa.ble.scan.bean;

public class CRPScanDevice {
    private final Device m_device;

    public CRPScanDevice(String address, String name) {
        m_device = new Device(address, name);
    }

    public Device getDevice() {
        return m_device;
    }

    /** The advertised wristband: its Bluetooth address and the name it advertises. */
    public static class Device {
        private final String m_strAddress;
        private final String m_strName;

        Device(String address, String name) {
            m_strAddress = address;
            m_strName = name;
        }

        public String getAddress() {
            return m_strAddress;
        }

        public String getName() {
            return m_strName;
        }
    }
}
