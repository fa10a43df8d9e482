package com.tech.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Image parameters of a camera (NMGetCameraPara / NMSetCameraPara, reply 0x9101), 160 bytes,
 * little-endian:
 * Changeinfo s32 | Brightness s32 | Contrast s32 | Saturation s32 | Hue s32 | Sharpness s32 |
 * Mirror s32 | Flip s32 | Resolution s32 | FrameRate s32 | BitRate s32 | 116 bytes reserved.
 * NetManage recognises the payload by this size. A record read and sent back keeps every byte,
 * reserved ones included.
 */
public class StructCameraPara {

    private static final int SIZE = 160;
    private static final int SIZE_FIELDS = 4 * 11;

    private int m_s32Changeinfo;
    private int m_s32Brightness;
    private int m_s32Contrast;
    private int m_s32Saturation;
    private int m_s32Hue;
    private int m_s32Sharpness;
    private int m_s32Mirror;
    private int m_s32Flip;
    private int m_s32Resolution;
    private int m_s32FrameRate;
    private int m_s32BitRate;
    private byte[] m_byteReserved = new byte[SIZE - SIZE_FIELDS];

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_s32Changeinfo = in.readInt();
        m_s32Brightness = in.readInt();
        m_s32Contrast = in.readInt();
        m_s32Saturation = in.readInt();
        m_s32Hue = in.readInt();
        m_s32Sharpness = in.readInt();
        m_s32Mirror = in.readInt();
        m_s32Flip = in.readInt();
        m_s32Resolution = in.readInt();
        m_s32FrameRate = in.readInt();
        m_s32BitRate = in.readInt();
        in.readFully(m_byteReserved);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(Integer.reverseBytes(m_s32Changeinfo));
        out.writeInt(Integer.reverseBytes(m_s32Brightness));
        out.writeInt(Integer.reverseBytes(m_s32Contrast));
        out.writeInt(Integer.reverseBytes(m_s32Saturation));
        out.writeInt(Integer.reverseBytes(m_s32Hue));
        out.writeInt(Integer.reverseBytes(m_s32Sharpness));
        out.writeInt(Integer.reverseBytes(m_s32Mirror));
        out.writeInt(Integer.reverseBytes(m_s32Flip));
        out.writeInt(Integer.reverseBytes(m_s32Resolution));
        out.writeInt(Integer.reverseBytes(m_s32FrameRate));
        out.writeInt(Integer.reverseBytes(m_s32BitRate));
        out.write(m_byteReserved);
        out.flush();
        return baos;
    }
}
