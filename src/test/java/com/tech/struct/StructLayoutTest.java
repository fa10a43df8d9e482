/*
 * Checks the byte layout StructNetInfo writes for a server address, field by field.
 */
package com.tech.struct;

import static org.junit.Assert.assertEquals;


import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StructLayoutTest {

    /** The address handed to NMSetNetInfo: 236 bytes, Domain at 0, Port little-endian at 64. */
    @Test
    public void netInfoPutsTheServerAddressWhereTheSdkReadsIt() throws Exception {
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain("127.0.0.1");
        stNetInfo.setPort(8300);
        stNetInfo.setCh(2);

        ByteArrayOutputStream os = stNetInfo.getByteArrayOutputStream();
        ByteBuffer bytes = ByteBuffer.wrap(os.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The fields cover all 236 bytes: 64 for Domain, then Port at 64, Ch at 228 and the last
        // int at 232, which ends at 236.
        assertEquals(236, os.size());
        // ISO-8859-1 maps each byte to one char, and trim() removes the padding after the address.
        assertEquals("127.0.0.1", new String(os.toByteArray(), 0, 64, "ISO-8859-1").trim());
        assertEquals(8300, bytes.getInt(64));
        assertEquals(2, bytes.getInt(228));
        // The int at 232 is not set above and is expected to be 0.
        assertEquals(0, bytes.getInt(232));
    }
}
