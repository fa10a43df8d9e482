package com.tech.struct;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Video analysis (motion detection) parameters of a camera (NMGetCameraVdaPara /
 * NMSetCameraVdaPara, reply 0x9101), 512 bytes, little-endian:
 * Changeinfo1 s32 (bit mask of the parts a set request changes, 0x01 = motion detection) |
 * MdChn: 4 channels of MdSetup, 16 bytes each (MDSwitch u8 | 15 bytes reserved) |
 * 444 bytes reserved.
 * NetManage recognises the payload by this size. A record read and sent back keeps every byte,
 * reserved ones included, so a screen that edits one channel returns the rest unchanged.
 */
public class StructCameraVdaPara {

    private static final int SIZE = 512;
    private static final int MD_CHN_NUM = 4;
    private static final int SIZE_FIELDS = 4 + MD_CHN_NUM * MdSetup.SIZE;

    private int m_s32Changeinfo1;
    private MdSetup[] m_arrayMdChn = new MdSetup[MD_CHN_NUM];
    private byte[] m_byteReserved = new byte[SIZE - SIZE_FIELDS];

    public StructCameraVdaPara() {
        for (int i = 0; i < MD_CHN_NUM; i++) {
            m_arrayMdChn[i] = new MdSetup();
        }
    }

    public static int getSize() {
        return SIZE;
    }

    public void readObject(DataInput in) throws IOException {
        m_s32Changeinfo1 = in.readInt();
        for (int i = 0; i < MD_CHN_NUM; i++) {
            m_arrayMdChn[i] = new MdSetup();
            m_arrayMdChn[i].readObject(in);
        }
        in.readFully(m_byteReserved);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(SIZE);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(Integer.reverseBytes(m_s32Changeinfo1));
        for (int i = 0; i < MD_CHN_NUM; i++) {
            m_arrayMdChn[i].writeObject(out);
        }
        out.write(m_byteReserved);
        out.flush();
        return baos;
    }

    public int getChangeinfo1() {
        return m_s32Changeinfo1;
    }

    public void setChangeinfo1(int s32Changeinfo1) {
        m_s32Changeinfo1 = s32Changeinfo1;
    }

    /** The array itself, one entry per channel. */
    public MdSetup[] getMdChn() {
        return m_arrayMdChn;
    }

    /** Takes MD_CHN_NUM entries. */
    public void setMdChn(MdSetup[] arrayMdChn) {
        m_arrayMdChn = arrayMdChn;
    }

    /** Motion detection setup of one channel, 16 bytes: MDSwitch u8 (1 = on) | 15 bytes reserved. */
    public static class MdSetup {

        private static final int SIZE = 16;

        private byte m_s8MDSwitch;
        private byte[] m_byteReserved = new byte[SIZE - 1];

        void readObject(DataInput in) throws IOException {
            m_s8MDSwitch = in.readByte();
            in.readFully(m_byteReserved);
        }

        void writeObject(DataOutputStream out) throws IOException {
            out.writeByte(m_s8MDSwitch);
            out.write(m_byteReserved);
        }

        public byte getMDSwitch() {
            return m_s8MDSwitch;
        }

        public void setMDSwitch(byte s8MDSwitch) {
            m_s8MDSwitch = s8MDSwitch;
        }
    }
}
