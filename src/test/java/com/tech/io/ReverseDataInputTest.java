package com.tech.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReverseDataInputTest {

    /**
     * The SDK sends numbers low byte first, and NetManage hands the stream under the reader to
     * the XML parser right after the 32-byte token: nothing may be read ahead.
     */
    @Test
    public void readsLowByteFirstAndLeavesTheStreamRightBehind() throws Exception {
        byte[] data = {
                0x55, (byte) 0xAA,                          // u16 0xAA55
                0x01, (byte) 0x91, 0x00, 0x00,              // s32 0x9101
                (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, // s32 -2
                '<', 'R', '>'};
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInput in = new ReverseDataInput(new DataInputStream(stream));

        assertEquals(0xAA55, in.readUnsignedShort());
        assertEquals(0x9101, in.readInt());
        assertEquals(-2, in.readInt());
        assertEquals(3, stream.available());
        assertEquals('<', stream.read());
    }
}
