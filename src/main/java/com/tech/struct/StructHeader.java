package com.tech.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of every binary packet of the device SDK, 20 bytes, little-endian:
 * u16 magic 0xAA55 (bytes 0x55 0xAA) | u16 command | u32 length of the payload after the
 * header | u32 sequence | 8 bytes reserved.
 * A length of 0xFFFF marks a command that timed out.
 */
public class StructHeader {

    public static final int MAGIC = 0xAA55;

    private static final int SIZE = 20;

    private int m_s32Magic = MAGIC;
    private int m_s32Command;
    private int m_s32Length;
    private int m_s32Sequence;
    private byte[] m_byteReserved = new byte[8];

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_s32Magic = in.readUnsignedShort();
        m_s32Command = in.readUnsignedShort();
        m_s32Length = in.readInt();
        m_s32Sequence = in.readInt();
        in.readFully(m_byteReserved);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeShort(Short.reverseBytes((short) m_s32Magic));
        out.writeShort(Short.reverseBytes((short) m_s32Command));
        out.writeInt(Integer.reverseBytes(m_s32Length));
        out.writeInt(Integer.reverseBytes(m_s32Sequence));
        out.write(m_byteReserved);
        out.flush();
        return baos;
    }

    /** Unsigned 16-bit command, e.g. 0x9101. */
    public int getCommand() {
        return m_s32Command;
    }

    public void setCommand(int s32Command) {
        m_s32Command = s32Command;
    }

    /** Bytes of payload that follow the header. */
    public int getLength() {
        return m_s32Length;
    }

    public void setLength(int s32Length) {
        m_s32Length = s32Length;
    }
}
