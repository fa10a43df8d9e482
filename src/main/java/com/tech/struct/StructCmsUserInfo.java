/*
 * Converts the single account id between a string field and the fixed-size record used by the set
 * request; readObject fills the field, getByteArrayOutputStream produces the bytes to send.
 */
package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The account the SDK acts for (NMSetCmsUserInfo), 32 bytes: UserId 32 bytes ISO-8859-1,
 * zero-padded.
 */
public class StructCmsUserInfo {

    private static final int SIZE = 32;

    private String m_strUserId = "";

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        // The width 32 here and in the write below must stay equal to SIZE, or records read and
        // written stop matching.
        m_strUserId = StreamUtil.readString8859(in, 32);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        // A null id from setUserId is written as an empty string rather than handed to StreamUtil
        // as null.
        StreamUtil.writeString8859(out, m_strUserId == null ? "" : m_strUserId, 32);
        out.flush();
        return baos;
    }

    public String getUserId() {
        return m_strUserId;
    }

    public void setUserId(String strUserId) {
        m_strUserId = strUserId;
    }
}
