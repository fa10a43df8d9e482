/*
 * Checks VoiceInfo's packet layout. setData writes the header fields after an untouched 16-byte
 * prefix, and getData reads the same packet back. A little-endian ByteBuffer reads the fields
 * independently at fixed offsets, so the byte order and the positions are pinned down.
 */
package com.bean;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceInfoTest {

    /** A recording packet carries its fields little-endian right after the 16-byte prefix, as the device reads them. */
    @Test
    public void fieldsFollowThePrefixLittleEndian() {
        byte[] arrayPacket = new byte[4296];
        byte[] arrayPrefix = "000000000000a10e".getBytes();
        // setData must leave these first 16 bytes alone; the assertion below checks that they are
        // still the same.
        System.arraycopy(arrayPrefix, 0, arrayPacket, 0, 16);
        VoiceInfo voiceInfo = new VoiceInfo();
        voiceInfo.fileSize = 10000;
        voiceInfo.offset = 4096;
        voiceInfo.num = 3;
        voiceInfo.type = 1;
        voiceInfo.pkgCnt = 1;
        voiceInfo.size = 4096;
        voiceInfo.setData(arrayPacket);

        assertEquals("000000000000a10e", new String(arrayPacket, 0, 16));
        ByteBuffer buffer = ByteBuffer.wrap(arrayPacket).order(ByteOrder.LITTLE_ENDIAN);
        // fileSize at 16 and offset at 24 are 8-byte values, and num at 32 is 4 bytes. type and
        // pkgCnt are checked only by reading them back with getData.
        assertEquals(10000, buffer.getLong(16));
        assertEquals(4096, buffer.getLong(24));
        assertEquals(3, buffer.getInt(32));
        assertEquals(4096, buffer.getInt(48));

        VoiceInfo voiceInfoRead = VoiceInfo.getData(arrayPacket);
        assertEquals(1, voiceInfoRead.type);
        assertEquals(1, voiceInfoRead.pkgCnt);
        // length() must be 36, so the header ends at byte 52, right after the 4-byte size field at
        // bytes 48 to 51.
        assertEquals(52, VoiceInfo.length() + 16);
    }
}
