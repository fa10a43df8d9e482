// Stand-in for the HMS agent (Huawei Mobile Services push). There is no HMS service to connect to
// here, so init() and destroy() have nothing to open or close.
package com.huawei.android.hms.agent;

import android.content.Context;

public final class HMSAgent {

    private HMSAgent() {
    }

    public static void init(Context context) {
    }

    public static void destroy() {
    }
}
