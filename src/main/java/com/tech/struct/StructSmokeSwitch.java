package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The smoke detector group of a device (NMGetSmokeDevGroup, reply 0x9030), 644 bytes,
 * little-endian: Count s32 | 16 entries of SmokeSwitch, 40 bytes each
 * (AreaNo s32 | DevNo s32 | DevName 32 bytes GBK).
 * All 16 slots are read; unused slots have area and device number 0.
 */
public class StructSmokeSwitch {

    private static final int SIZE = 644;
    private static final int SMOKE_SWITCH_NUM = 16;

    private int m_s32Count;
    private SmokeSwitch[] m_arraySmokeSwitch = new SmokeSwitch[SMOKE_SWITCH_NUM];

    public StructSmokeSwitch() {
        for (int i = 0; i < SMOKE_SWITCH_NUM; i++) {
            m_arraySmokeSwitch[i] = new SmokeSwitch();
        }
    }

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_s32Count = in.readInt();
        for (int i = 0; i < SMOKE_SWITCH_NUM; i++) {
            m_arraySmokeSwitch[i] = new SmokeSwitch();
            m_arraySmokeSwitch[i].readObject(in);
        }
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(Integer.reverseBytes(m_s32Count));
        for (int i = 0; i < SMOKE_SWITCH_NUM; i++) {
            m_arraySmokeSwitch[i].writeObject(out);
        }
        out.flush();
        return baos;
    }

    /** All 16 slots, used or not. */
    public SmokeSwitch[] getStSmokeSwitch() {
        return m_arraySmokeSwitch;
    }

    /** One smoke detector: 40 bytes, AreaNo s32 | DevNo s32 | DevName 32 bytes GBK. */
    public static class SmokeSwitch {

        private int m_s32AreaNo;
        private int m_s32DevNo;
        private String m_strDevName = "";

        void readObject(DataInput in) throws IOException {
            m_s32AreaNo = in.readInt();
            m_s32DevNo = in.readInt();
            m_strDevName = StreamUtil.readStringGbk(in, 32);
        }

        void writeObject(DataOutputStream out) throws IOException {
            out.writeInt(Integer.reverseBytes(m_s32AreaNo));
            out.writeInt(Integer.reverseBytes(m_s32DevNo));
            StreamUtil.writeStringGbk(out, m_strDevName == null ? "" : m_strDevName, 32);
        }

        public int getAreaNo() {
            return m_s32AreaNo;
        }

        public int getDevNo() {
            return m_s32DevNo;
        }

        public String getDevName() {
            return m_strDevName;
        }
    }
}
