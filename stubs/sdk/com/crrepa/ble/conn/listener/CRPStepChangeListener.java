// Stand-in for the CRP wristband SDK's step listener: today's steps, and a past day's steps.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPStepInfo;

public interface CRPStepChangeListener {
    void onStepChange(CRPStepInfo stepInfo);

    void onPastStepChange(int timeType, CRPStepInfo stepInfo);
}
