// Stand-in for the CRP wristband SDK's step record (steps counted today).
package com.crrepa.ble.conn.bean;

public class CRPStepInfo {
    private final int m_s32Steps;

    public CRPStepInfo(int steps) {
        m_s32Steps = steps;
    }

    public int getSteps() {
        return m_s32Steps;
    }
}
