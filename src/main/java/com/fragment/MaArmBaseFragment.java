/*
 * Base for arm fragments: subclasses must accept alarm-state updates, while area and privacy
 * updates do nothing by default.
 */
package com.fragment;

public abstract class MaArmBaseFragment extends MaBaseFragment {

    public abstract void setAlarmState(int s32AlarmState);

    public abstract void setAlarmStateView(int s32AlarmState);

    public void updateArea() {

    }

    public void updatePrivacyFunction() {

    }
}
