package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /** Shaped like the JSON setting screens' holders: a package-private inner class. */
    class NetworkInfo {
        String Ip, Mac, Dns2;
        boolean Dhcp;
        int Port;
    }

    /** A device's JSON reply fills the holder's fields by key name, as the JSON setting screens read it. */
    @Test
    public void replyKeysFillFieldsOfTheSameName() throws Exception {
        NetworkInfo info = JsonUtil.stringToClass(
                "{\"Cmd\":7001,\"Ack\":0,\"Ip\":\"192.168.1.10\",\"Dhcp\":true,\"Port\":8000,\"Dns2\":null}",
                NetworkInfo.class);

        assertEquals("192.168.1.10", info.Ip);
        assertTrue(info.Dhcp);
        assertEquals(8000, info.Port);
        assertNull(info.Mac);
        assertNull(info.Dns2);
    }
}
