package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Device information, the payload of binary reply 0x9800, 256 bytes, little-endian:
 * DevId 32 bytes ISO-8859-1 | DevName 64 bytes GBK | DevType s32 | SoftVer 32 bytes ISO-8859-1 |
 * HardVer 32 bytes ISO-8859-1 | ChNum s32 | 88 bytes reserved.
 * NetManage recognises the payload by this size. Reserved bytes read are written back unchanged.
 */
public class StructDeviceInfo {

    private static final int SIZE = 256;
    private static final int SIZE_FIELDS = 32 + 64 + 4 + 32 + 32 + 4;

    private String m_strDevId = "";
    private String m_strDevName = "";
    private int m_s32DevType;
    private String m_strSoftVer = "";
    private String m_strHardVer = "";
    private int m_s32ChNum;
    private byte[] m_byteReserved = new byte[SIZE - SIZE_FIELDS];

    public static int getSize() {
        return SIZE;
    }

    /**
     * Reads one record of s32Size bytes (the size the header announced, which NetManage has
     * checked against getSize()).
     */
    public void readObject(DataInput in, int s32Size) throws IOException {
        m_strDevId = StreamUtil.readString8859(in, 32);
        m_strDevName = StreamUtil.readStringGbk(in, 64);
        m_s32DevType = in.readInt();
        m_strSoftVer = StreamUtil.readString8859(in, 32);
        m_strHardVer = StreamUtil.readString8859(in, 32);
        m_s32ChNum = in.readInt();
        m_byteReserved = new byte[s32Size - SIZE_FIELDS];
        in.readFully(m_byteReserved);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        StreamUtil.writeString8859(out, text(m_strDevId), 32);
        StreamUtil.writeStringGbk(out, text(m_strDevName), 64);
        out.writeInt(Integer.reverseBytes(m_s32DevType));
        StreamUtil.writeString8859(out, text(m_strSoftVer), 32);
        StreamUtil.writeString8859(out, text(m_strHardVer), 32);
        out.writeInt(Integer.reverseBytes(m_s32ChNum));
        out.write(m_byteReserved);
        out.flush();
        return baos;
    }

    private static String text(String str) {
        return str == null ? "" : str;
    }
}
