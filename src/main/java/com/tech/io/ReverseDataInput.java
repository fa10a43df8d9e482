package com.tech.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Little-endian DataInput: the device SDK sends its binary data low byte first, while
 * java.io.DataInputStream reads high byte first. Every read is passed straight to the wrapped
 * input with nothing read ahead, so after some reads through this object the wrapped stream
 * stands exactly behind the bytes consumed (NetManage hands that same stream to the XML parser
 * after skipping the 32-byte token).
 */
public class ReverseDataInput implements DataInput {

    private final DataInput m_dataInput;

    public ReverseDataInput(DataInput dataInput) {
        m_dataInput = dataInput;
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        m_dataInput.readFully(b);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        m_dataInput.readFully(b, off, len);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return m_dataInput.skipBytes(n);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return m_dataInput.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return m_dataInput.readByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return m_dataInput.readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        return Short.reverseBytes(m_dataInput.readShort());
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return readShort() & 0xFFFF;
    }

    @Override
    public char readChar() throws IOException {
        return Character.reverseBytes(m_dataInput.readChar());
    }

    @Override
    public int readInt() throws IOException {
        return Integer.reverseBytes(m_dataInput.readInt());
    }

    @Override
    public long readLong() throws IOException {
        return Long.reverseBytes(m_dataInput.readLong());
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /** Single bytes have no order: read as the wrapped input reads them. */
    @Override
    @SuppressWarnings("deprecation")
    public String readLine() throws IOException {
        return m_dataInput.readLine();
    }

    /** Modified UTF-8 whose 2-byte length prefix is little-endian like every other number here. */
    @Override
    public String readUTF() throws IOException {
        return DataInputStream.readUTF(this);
    }
}
