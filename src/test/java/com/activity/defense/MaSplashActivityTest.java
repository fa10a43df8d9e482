package com.activity.defense;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalrino.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaSplashActivityTest {

    /** A first start, with no saved login, leads to the login screen. */
    @Test
    public void firstStartShowsLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
        Activity next = StandInRun.startNext(splash);
        assertEquals(MaLoginActivity.class, next.getClass());
    }
}
