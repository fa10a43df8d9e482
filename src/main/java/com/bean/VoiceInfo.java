package com.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header of a device recording packet (upload to / download from the device, command 0xA10E).
 * A packet is a 16-byte prefix ("000000000000a10e"), these fields at offset 16, little-endian,
 * in this order, then up to 4096 bytes of audio:
 * fileSize s64 | offset s64 | num s32 | type s32 | pkgCnt s32 | temp s32 | size s32.
 */
public class VoiceInfo {
    private static final int OFFSET = 16;
    private static final int LENGTH = 8 + 8 + 4 * 5;

    /** Length of the whole recording in bytes. */
    public long fileSize;
    /** Position of this packet's audio in the recording. */
    public long offset;
    /** Number of the recording on the device. */
    public int num;
    /** 0 start, 1 audio data, 2 end. */
    public int type;
    /** Sequence number of a data packet; in the end packet, the number of data packets. */
    public int pkgCnt;
    /** Reserved, 0. */
    public int temp;
    /** Bytes of audio in this packet. */
    public int size;

    /**
     * Bytes of the fields, without the 16-byte prefix.
     */
    public static int length() {
        return LENGTH;
    }

    /**
     * Reads the fields of a packet (prefix included).
     */
    public static VoiceInfo getData(byte[] arrayPacket) {
        ByteBuffer buffer = ByteBuffer.wrap(arrayPacket, OFFSET, LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        VoiceInfo voiceInfo = new VoiceInfo();
        voiceInfo.fileSize = buffer.getLong();
        voiceInfo.offset = buffer.getLong();
        voiceInfo.num = buffer.getInt();
        voiceInfo.type = buffer.getInt();
        voiceInfo.pkgCnt = buffer.getInt();
        voiceInfo.temp = buffer.getInt();
        voiceInfo.size = buffer.getInt();
        return voiceInfo;
    }

    /**
     * Writes the fields into a packet after its 16-byte prefix.
     */
    public void setData(byte[] arrayPacket) {
        ByteBuffer buffer = ByteBuffer.wrap(arrayPacket, OFFSET, LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(fileSize);
        buffer.putLong(offset);
        buffer.putInt(num);
        buffer.putInt(type);
        buffer.putInt(pkgCnt);
        buffer.putInt(temp);
        buffer.putInt(size);
    }
}
