// Stand-in for EspTouch's listener: called on the task's thread for each device that joined.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
