// Stand-in for EspTouch's task: sends the Wi-Fi credentials to devices waiting for them.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until expectTaskResultCount devices answered or none more will; never empty. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
