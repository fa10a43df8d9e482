/*
 * Moves fixed-width fields between DataInput and DataOutput streams: ints are written and read as
 * single unsigned bytes, strings sit in zero-padded byte slots of a given length in ISO-8859-1,
 * GBK or the platform default charset, and floats are written low byte first. The read methods
 * consume exactly the byte count passed, so a caller reading a record must use the same widths the
 * writer used, or every later field will be misaligned.
 */
package com.tech.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 流工具类
 */
public class StreamUtil {
    /**
     * 把int型数组内容按一个字节写进流对象中
     * 
     * @param out
     * @param data
     * @throws IOException 
     */
    public static void writeIntToByte(DataOutput out, int[] data) throws IOException {
        for (int i = 0; i < data.length; i++) {
            // writeByte keeps only the low 8 bits, so 300 is written as 44 and -1 as 255.
            out.writeByte(data[i]);
        }
    }   
    
    /**
     * 把从流里面读取byteLength个字节到一个byte数组,再重新组装成一个int数组
     * 
     * @param in
     * @param byteLength
     * @return int[]
     * @throws IOException 
     */
    public static int[] readByteToInt(DataInput in, int byteLength) throws IOException  {
        int[] data = new int[byteLength];
        for(int i = 0; i < byteLength; i++) {
            // Masking turns the signed byte into 0..255, so a stored 0xFF comes back as 255
            // instead of -1.
            data[i] = in.readByte() & 0xFF;
        }
        return data;
    }
    
    /**
     * 读取流中N字节，并转换为ISO-8859-1编码字符串。
     * 
     * @param in
     *            待读取的输入流
     * @param byteNum
     *            读取字节的长度
     * @return 读取到的字符串
     * @throws IOException
     */
    public static String readString8859(DataInput in, int byteNum) throws IOException {
        String out = readString(in, byteNum, "ISO-8859-1");
        // trim strips the trailing zero bytes that the writeString methods pad with, along with
        // any spaces.
        out = out.trim();
        return out;
    }
    
    
	public static String readStringGbk(DataInput in, int byteNum) throws IOException {
        String out = readString(in, byteNum, "GBK");
        out = out.trim();
        return out;
    }
    
    /**
     * @param in
     * @param byteNum
     * @param charsetName
     * @return 读取到的字符串
     * @throws IOException
     */
    public static String readString(DataInput in, int byteNum, String charsetName) throws IOException {
        byte[] buff = new byte[byteNum];
        // readFully blocks until all byteNum bytes arrive and throws EOFException if the stream
        // ends first.
        in.readFully(buff);
        return new String(buff, charsetName);
    }
    
    public static void writeString(DataOutput out, String content, int byteNum) throws IOException {
        if(null != out && null != content) {
            // The content must encode to at most byteNum bytes, and the rest stays zero as
            // padding; longer content makes arraycopy throw. A null out or content writes nothing
            // at all.
            byte[] data = new byte[byteNum];
            // getBytes without a charset uses the platform default encoding.
            byte[] contentByte = content.getBytes();
            System.arraycopy(contentByte, 0, data, 0, contentByte.length);
            out.write(data);
        }
    }
    
    public static void writeString8859(DataOutput out, String content, int byteNum) throws IOException {
        if(null != out && null != content) {
            byte[] data = new byte[byteNum];
            byte[] contentByte = content.getBytes("ISO-8859-1");
            System.arraycopy(contentByte, 0, data, 0, contentByte.length);
            out.write(data);
        }
    }
    
    public static void writeStringGbk(DataOutput out, String content, int byteNum) throws IOException{
        if(null != out && null != content) {
            byte[] data = new byte[byteNum];
            byte[] contentByte = content.getBytes("GBK");
            System.arraycopy(contentByte, 0, data, 0, contentByte.length);
            out.write(data);
        }
    }
    
    public static void writeFloat(DataOutput out, float fValue) throws IOException
    {
    	int s32Fbit = Float.floatToIntBits(fValue);
    	byte[] byteData = new byte[4];
    	for(int i = 0; i < 4; i++) {
    		byteData[i] = (byte) (s32Fbit >> (24 - i * 8));
    	}
    	
    	int s32Len = byteData.length;
    	byte[] byteDest = new byte[s32Len];
    	System.arraycopy(byteData, 0, byteDest, 0, s32Len);
    	byte byteTemp;
    	// Reversing the big-endian bytes makes the output little-endian, unlike
    	// DataOutput.writeFloat: 1.0f, bits 0x3F800000, is written as 00 00 80 3F.
    	for(int i = 0; i < s32Len / 2; ++ i) {
    		byteTemp = byteDest[i];
    		byteDest[i] = byteDest[s32Len - i - 1];
    		byteDest[s32Len - i - 1] = byteTemp;
    	}
    	out.write(byteDest);
    }
}
