package com.jalrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.activity.defense.MaLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.CloudServer;

/**
 * Runs the app as its user does, against the stand-in cloud server on 127.0.0.1: the app is pointed
 * at the server by its own setting, SP_LOGIN_ADDRESS and SP_LOGIN_PORT, and screens are started
 * from the intents the app itself starts.
 */
public class StandInRun {

    public static CloudServer startServer() throws Exception {
        // the phone's H.264 encoder (stubs/phone), as a device lists its own
        standin.phone.H264Encoder.install();
        CloudServer server = new CloudServer(0, "stubs/server/cloud-data.txt");
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("SP_LOGIN_ADDRESS", "127.0.0.1")
                .putInt("SP_LOGIN_PORT", server.getPort())
                .putString("SP_WRISTBAND_SVR_ADDRESS", "127.0.0.1:" + server.getHttpPort())
                .commit();
        return server;
    }

    /**
     * Each test is a new start of the app: the cloud utility's one instance (its static field strField)
     * is forgotten, as it registered its token receiver with the application of the test before.
     */
    public static void forgetInstance(Class<?> cls, String strField) throws ReflectiveOperationException {
        java.lang.reflect.Field field = cls.getDeclaredField(strField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The push service as the app started it after log-in, running, so that the server's pushes reach the
     * app; null if the app started none within 10 s. The caller destroys it.
     */
    public static ServiceController<PushService> startPush() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] service = new Intent[1];
        if (!waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
                && PushService.class.getName().equals(service[0].getComponent().getClassName()), ANSWER_MS)) {
            return null;
        }
        return Robolectric.buildService(PushService.class, service[0]).create().startCommand(0, 1);
    }

    /** How long a test waits for a server's answer to show, enough on a loaded machine; a wait ends once it shows. */
    public static final long ANSWER_MS = 60000;

    /** Runs the main looper, where the SDK's replies arrive, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long s64TimeoutMs) throws InterruptedException {
        long s64End = System.currentTimeMillis() + s64TimeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > s64End) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The screen that an activity started, created and resumed; null if it started none. */
    public static Activity startNext(Activity activity) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = nextScreen(activity);
        return controller == null ? null : controller.get();
    }

    /** The screen that an activity started, created and resumed, with its controller; null if it started none. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> nextScreen(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Taps the view that opens the app's time dialog, sets its time picker (and its date picker to the
     * date given, if not null) and confirms it.
     */
    public static void pickTime(View view, Calendar date, int s32Hour, int s32Minute) {
        view.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (date != null) {
            ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(s32Hour);
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(s32Minute);
        dialog.findViewById(R.id.btn_confirm_time).performClick();
    }

    /**
     * Waits until the activity starts a screen of the given class and returns it, running; an activity that
     * finished on starting it is then paused, stopped and destroyed, as Android does.
     */
    public static Activity waitForScreen(Activity activity, Class<? extends Activity> cls, long s64TimeoutMs)
            throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && cls.getName().equals(intent.getComponent().getClassName())) {
                next[0] = intent;
            }
            return next[0] != null;
        }, s64TimeoutMs);
        if (next[0] == null) {
            return null;
        }
        Activity screen = Robolectric.buildActivity(cls, next[0]).setup().get();
        if (activity.isFinishing()) {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
        return screen;
    }

    /** Types the account and password into the login screen and presses its login button. */
    public static void logIn(MaLoginActivity login, String strAccount, String strPassword) {
        ((EditText) login.findViewById(R.id.et_name)).setText(strAccount);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(strPassword);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> list = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), list);
        return list;
    }

    /** The texts of a view and its children that a person sees. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<String>();
        collectTexts(view, list);
        return list;
    }

    /** The row of a list or grid, as its adapter makes it, that shows the text; null if none. */
    public static View row(AdapterView<?> list, String strText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (texts(view).contains(strText)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the row of a list or grid that shows the text, as a person does; false if none shows it. */
    public static boolean tapRow(AdapterView<?> list, String strText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (texts(view).contains(strText)) {
                return list.performItemClick(view, i, list.getAdapter().getItemId(i));
            }
        }
        return false;
    }

    /** The first view of that type (showing that text, if not null) in the view or its children; null if none. */
    public static <T extends View> T find(View view, Class<T> type, String strText) {
        if (type.isInstance(view) && (strText == null || strText.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, strText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down on the view at that point and lifted. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The screen left for another and come back to, as Android runs it: paused, stopped, restarted, started, resumed. */
    public static void leaveAndComeBack(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
    }

    private static void collectTexts(View view, List<String> list) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                list.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), list);
            }
        }
    }

    /** Logs in as demo and taps the device of that name in the main screen's list; returns its screen. */
    public static Activity openDevice(String strName, Class<? extends Activity> cls) throws Exception {
        MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
        logIn(login, "demo", "demo123");
        Activity main = waitForScreen(login, com.activity.defense.MaMainActivity.class, 60000);
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.lv_area_dev);
        waitFor(() -> list.getAdapter() != null && tapRow(list, strName), ANSWER_MS);
        return waitForScreen(main, cls, 20000);
    }
}
