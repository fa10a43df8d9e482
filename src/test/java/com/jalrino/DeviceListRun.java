package com.jalrino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.tech.custom.TreeNode;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The main screen's device list as its user works it, against the stand-in server: logged in as
 * demo, a device's row tapped, a device screen left with back, a pull-down refresh.
 */
public class DeviceListRun {
    public final ActivityController<MaMainActivity> m_main;

    /** Logs in as demo/demo123 and waits until the whole device list is shown. */
    public DeviceListRun() throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        StandInRun.logIn(login, "demo", "demo123");
        Intent[] next = new Intent[1];
        assertTrue(StandInRun.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && MaMainActivity.class.getName().equals(next[0].getComponent().getClassName()), 60000));
        m_main = Robolectric.buildActivity(MaMainActivity.class, next[0]).setup();
        assertTrue(StandInRun.waitFor(() -> row("AHOST0001") >= 0, StandInRun.ANSWER_MS));
    }

    public ListView list() {
        return (ListView) m_main.get().findViewById(R.id.lv_area_dev);
    }

    public int row(String strDevId) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TreeNode node = (TreeNode) list.getAdapter().getItem(i);
            if (node.getHmData() != null && strDevId.equals(node.getHmData().get("DevId"))) {
                return i;
            }
        }
        return -1;
    }

    /** The arm state the device's row shows. */
    public String state(String strDevId) {
        ListView list = list();
        View view = list.getAdapter().getView(row(strDevId), null, list);
        return ((TextView) view.findViewById(R.id.tv_dev_state)).getText().toString();
    }

    /**
     * Taps the device's row (again, as a person does, while the list's guard drops taps within a second of
     * the last one); returns the screen it opens, running, with the list paused behind it.
     */
    public <T extends Activity> ActivityController<T> open(String strDevId, Class<T> cls) throws InterruptedException {
        ListView list = list();
        StandInRun.waitFor(() -> list.performItemClick(list.getAdapter().getView(row(strDevId), null, list),
                row(strDevId), row(strDevId)) && shadowOf(m_main.get()).peekNextStartedActivity() != null, StandInRun.ANSWER_MS);
        return next(cls);
    }

    /**
     * Taps an offline device's row and, in the Wi-Fi configuration dialog it shows, the way of that view id;
     * returns the screen it opens, running, with the list paused behind it.
     */
    public <T extends Activity> ActivityController<T> configure(String strDevId, int s32WayId, Class<T> cls) {
        ListView list = list();
        list.performItemClick(list.getAdapter().getView(row(strDevId), null, list), row(strDevId), 0);
        ShadowDialog.getLatestDialog().findViewById(s32WayId).performClick();
        return next(cls);
    }

    /** The screen the main screen started, running, with the list paused behind it. */
    public <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = shadowOf(m_main.get()).getNextStartedActivity();
        assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        m_main.pause();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Back from a screen: it finishes, the list resumes, the screen is destroyed. */
    public void back(ActivityController<? extends Activity> screen) {
        screen.get().finish();
        m_main.resume();
        screen.pause().stop().destroy();
    }

    /** Runs what the screens posted to run a moment later (the main looper's clock is virtual). */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A pull-down on the device list. */
    public void refresh() throws Exception {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) m_main.get().findViewById(R.id.srl_area_dev);
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(srl)).onRefresh();
    }
}
