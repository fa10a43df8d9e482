package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wired network parameters of a device (NMGetNetworkPara / NMSetNetworkPara, reply 0x9101),
 * 192 bytes, little-endian:
 * Changeinfo s32 | Dhcp s32 | Ip, Mask, Gateway, Dns1, Dns2 16 bytes ISO-8859-1 each |
 * Mac 32 bytes ISO-8859-1 | 76 bytes reserved.
 * NetManage recognises the payload by this size. A record read and sent back keeps every byte,
 * reserved ones included.
 */
public class StructNetworkPara {

    private static final int SIZE = 192;
    private static final int SIZE_FIELDS = 4 + 4 + 16 * 5 + 32;

    private int m_s32Changeinfo;
    private int m_s32Dhcp;
    private String m_strIp = "";
    private String m_strMask = "";
    private String m_strGateway = "";
    private String m_strDns1 = "";
    private String m_strDns2 = "";
    private String m_strMac = "";
    private byte[] m_byteReserved = new byte[SIZE - SIZE_FIELDS];

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_s32Changeinfo = in.readInt();
        m_s32Dhcp = in.readInt();
        m_strIp = StreamUtil.readString8859(in, 16);
        m_strMask = StreamUtil.readString8859(in, 16);
        m_strGateway = StreamUtil.readString8859(in, 16);
        m_strDns1 = StreamUtil.readString8859(in, 16);
        m_strDns2 = StreamUtil.readString8859(in, 16);
        m_strMac = StreamUtil.readString8859(in, 32);
        in.readFully(m_byteReserved);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(Integer.reverseBytes(m_s32Changeinfo));
        out.writeInt(Integer.reverseBytes(m_s32Dhcp));
        StreamUtil.writeString8859(out, text(m_strIp), 16);
        StreamUtil.writeString8859(out, text(m_strMask), 16);
        StreamUtil.writeString8859(out, text(m_strGateway), 16);
        StreamUtil.writeString8859(out, text(m_strDns1), 16);
        StreamUtil.writeString8859(out, text(m_strDns2), 16);
        StreamUtil.writeString8859(out, text(m_strMac), 32);
        out.write(m_byteReserved);
        out.flush();
        return baos;
    }

    private static String text(String str) {
        return str == null ? "" : str;
    }
}
