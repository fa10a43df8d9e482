/*
 * Declares what the video screens share: each subclass must give the device id, name and type and
 * handle audio and privacy, while the screenshot, record, channel, talkback and alarm hooks have
 * default bodies that do nothing or return false, 0 or null.
 */
package com.activity.wpro;

import com.activity.wpro.slidingmenu.SlidingFragmentActivity;
import com.tech.struct.StructAlarmInfo;

import java.util.ArrayList;

public abstract class WpBaseVideoActivity extends SlidingFragmentActivity {

    public abstract boolean isOpenAudio();

    public abstract void ctrlAudio(boolean bIsOpen);

    @Override
    public abstract String getDevId();

    public abstract String getDevName();

    public abstract long getDevType();

    public abstract void setDevPrivacy(boolean bIsOpen);

    public void videoShotScreen() {
    }

    public void videoRecord() {
    }

    public void setSelectCh(int s32Ch) {
    }

    public boolean isGSM() {
        return false;
    };

    public boolean isShareDev() {
        return false;
    };

    public int getVideoChs() {
        return 0;
    };

    public void startTalkback() {
    };

    /**
     * The default is null, not an empty list.
     */
    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return null;
    };
}
