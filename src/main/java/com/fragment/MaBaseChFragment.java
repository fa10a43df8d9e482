/*
 * No-op defaults for channel count, selection and handler hooks; subclasses override what they
 * need.
 */
package com.fragment;

import android.os.Handler;

public abstract class MaBaseChFragment extends MaBaseFragment {

    public void setSelectCh(int s32Ch) {
    }

    public void setChs(int s32CH) {
    }

    public void setSelectChView(int s32Ch) {
    }

    public void registerHandler(Handler handler) {
    }
}
