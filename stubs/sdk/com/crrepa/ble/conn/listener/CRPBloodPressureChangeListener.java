// Stand-in for the CRP wristband SDK's blood pressure listener (systolic, diastolic in mmHg).
package com.crrepa.ble.conn.listener;

public interface CRPBloodPressureChangeListener {
    void onBloodPressureChange(int sbp, int dbp);
}
