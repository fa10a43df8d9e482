/*
 * Checks MaSettingZoneBypassAdapter in two steps. A switch click only sends a request through the
 * CallBackListener and leaves the status list unchanged. updateCheckStatus then sets or clears the
 * bypass bit in one entry and leaves every other bit as it was.
 */
package com.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.jalrino.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaSettingZoneBypassAdapterTest {

    /** Flipping a zone's switch asks the panel to bypass it; the bypass bit 0x4 is set only when the panel confirms. */
    @Test
    public void flippedSwitchRequestsBypassAndConfirmationSetsOnlyTheBypassBit() {
        // 0x3 has bit 0x4 clear and 0x4 has it set, so the two updates below test setting and
        // clearing the bit.
        List<Integer> listStatus = new ArrayList<>(Arrays.asList(0x3, 0x4));
        final List<String> listRequest = new ArrayList<>();
        MaSettingZoneBypassAdapter adapter = new MaSettingZoneBypassAdapter(RuntimeEnvironment.getApplication(),
                listStatus, new ArrayList<String>(), false);
        adapter.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int num, String enableBypass) {
                // Each request is recorded as what:num:enableBypass, so the whole sequence of
                // requests can be compared as a list of strings.
                listRequest.add(what + ":" + num + ":" + enableBypass);
            }
        });

        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        row.findViewById(R.id.sbtn_zone_bypass).performClick();
        // One request, with what 0 for row 0 and T as enableBypass.
        assertEquals(Arrays.asList("0:0:T"), listRequest);
        // The click alone leaves the status as it was.
        assertEquals(0x3, (int) adapter.getList().get(0));

        adapter.updateCheckStatus(0, true);
        adapter.updateCheckStatus(1, false);
        // 0x3 | 0x4 = 0x7 and 0x4 & ~0x4 = 0x0: only bit 0x4 changes in each entry.
        assertEquals(Arrays.asList(0x7, 0x0), adapter.getList());
    }
}
