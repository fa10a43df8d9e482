package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where and as whom an SDK handle connects (NMSetNetInfo, NAAddDev, VPSetNetInfo, SKSetNetInfo …),
 * 236 bytes, little-endian:
 * Domain 64 bytes ISO-8859-1 | Port s32 | Did 32 bytes ISO-8859-1 | Id 32 bytes GBK |
 * Psw 32 bytes GBK | Name 64 bytes GBK | Ch s32 | Type s32.
 * Text fields are zero-padded; a field never set is written as all zeros.
 */
public class StructNetInfo {

    private static final int SIZE = 236;

    private String m_strDomain = "";
    private int m_s32Port;
    private String m_strDid = "";
    private String m_strId = "";
    private String m_strPsw = "";
    private String m_strName = "";
    private int m_s32Ch;
    private int m_s32Type;

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_strDomain = StreamUtil.readString8859(in, 64);
        m_s32Port = in.readInt();
        m_strDid = StreamUtil.readString8859(in, 32);
        m_strId = StreamUtil.readStringGbk(in, 32);
        m_strPsw = StreamUtil.readStringGbk(in, 32);
        m_strName = StreamUtil.readStringGbk(in, 64);
        m_s32Ch = in.readInt();
        m_s32Type = in.readInt();
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        StreamUtil.writeString8859(out, text(m_strDomain), 64);
        out.writeInt(Integer.reverseBytes(m_s32Port));
        StreamUtil.writeString8859(out, text(m_strDid), 32);
        StreamUtil.writeStringGbk(out, text(m_strId), 32);
        StreamUtil.writeStringGbk(out, text(m_strPsw), 32);
        StreamUtil.writeStringGbk(out, text(m_strName), 64);
        out.writeInt(Integer.reverseBytes(m_s32Ch));
        out.writeInt(Integer.reverseBytes(m_s32Type));
        out.flush();
        return baos;
    }

    /** StreamUtil writes nothing at all for null, which would shift every later field. */
    private static String text(String str) {
        return str == null ? "" : str;
    }

    public String getDomain() {
        return m_strDomain;
    }

    public void setDomain(String strDomain) {
        m_strDomain = strDomain;
    }

    public int getPort() {
        return m_s32Port;
    }

    public void setPort(int s32Port) {
        m_s32Port = s32Port;
    }

    public String getDid() {
        return m_strDid;
    }

    public void setDid(String strDid) {
        m_strDid = strDid;
    }

    public String getId() {
        return m_strId;
    }

    public void setId(String strId) {
        m_strId = strId;
    }

    public String getPsw() {
        return m_strPsw;
    }

    public void setPsw(String strPsw) {
        m_strPsw = strPsw;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public int getCh() {
        return m_s32Ch;
    }

    public void setCh(int s32Ch) {
        m_s32Ch = s32Ch;
    }

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }
}
