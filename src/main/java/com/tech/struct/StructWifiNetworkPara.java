/*
 * Holds a device's Wi-Fi settings and converts them to and from their 224-byte record. readObject
 * fills the fields in record order from a DataInput, and getByteArrayOutputStream writes them back
 * in the same order, with each int byte-reversed and each text zero-padded to its fixed width. The
 * reserved tail is kept as read, so reading a record, changing the SSID or password and sending it
 * back leaves the other bytes as the device gave them.
 */
package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wi-Fi parameters of a device (NMGetWifiNetworkPara / NMSetWifiNetworkPara, reply 0x9101),
 * 224 bytes, little-endian:
 * Changeinfo s32 | Enable s32 | Ssid 64 bytes GBK | Psw 64 bytes ISO-8859-1 | EncryptType s32 |
 * Dhcp s32 | Ip, Mask, Gateway 16 bytes ISO-8859-1 each | 32 bytes reserved.
 * NetManage recognises the payload by this size. A record read and sent back keeps every byte,
 * reserved ones included.
 */
public class StructWifiNetworkPara {

    private static final int SIZE = 224;
    /**
     * Sums the named fields, 4+4+64+64+4+4+48 = 192 bytes, so the reserved array gets 224 − 192 =
     * 32 bytes; changing a field width changes the reserved size with it.
     */
    private static final int SIZE_FIELDS = 4 + 4 + 64 + 64 + 4 + 4 + 16 * 3;

    private int m_s32Changeinfo;
    private int m_s32Enable;
    private String m_strSsid = "";
    private String m_strPsw = "";
    private int m_s32EncryptType;
    private int m_s32Dhcp;
    private String m_strIp = "";
    private String m_strMask = "";
    private String m_strGateway = "";
    private byte[] m_byteReserved = new byte[SIZE - SIZE_FIELDS];

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_s32Changeinfo = in.readInt();
        m_s32Enable = in.readInt();
        m_strSsid = StreamUtil.readStringGbk(in, 64);
        m_strPsw = StreamUtil.readString8859(in, 64);
        m_s32EncryptType = in.readInt();
        m_s32Dhcp = in.readInt();
        m_strIp = StreamUtil.readString8859(in, 16);
        m_strMask = StreamUtil.readString8859(in, 16);
        m_strGateway = StreamUtil.readString8859(in, 16);
        // Fills the existing reserved array so getByteArrayOutputStream sends the same bytes back;
        // a record never read sends them as zeros.
        in.readFully(m_byteReserved);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(Integer.reverseBytes(m_s32Changeinfo));
        out.writeInt(Integer.reverseBytes(m_s32Enable));
        StreamUtil.writeStringGbk(out, text(m_strSsid), 64);
        StreamUtil.writeString8859(out, text(m_strPsw), 64);
        out.writeInt(Integer.reverseBytes(m_s32EncryptType));
        out.writeInt(Integer.reverseBytes(m_s32Dhcp));
        StreamUtil.writeString8859(out, text(m_strIp), 16);
        StreamUtil.writeString8859(out, text(m_strMask), 16);
        StreamUtil.writeString8859(out, text(m_strGateway), 16);
        out.write(m_byteReserved);
        out.flush();
        return baos;
    }

    /**
     * Turns null into the empty string so a field set to null is still written at its full width
     * and later fields keep their offsets.
     */
    private static String text(String str) {
        return str == null ? "" : str;
    }

    public String getSsid() {
        return m_strSsid;
    }

    public void setSsid(String strSsid) {
        m_strSsid = strSsid;
    }

    public String getPsw() {
        return m_strPsw;
    }

    public void setPsw(String strPsw) {
        m_strPsw = strPsw;
    }
}
