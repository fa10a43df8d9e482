package com.tech.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tech.io.ReverseDataInput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StructLayoutTest {

    /**
     * A 0x9101 reply (token, 20-byte header, 512-byte payload) read the way NetManage.NMCallBack
     * reads it is picked by its size as the video analysis record; the motion detection screen
     * changes channel 0 and sends the record back with every other byte as it came.
     */
    @Test
    public void videoAnalysisReplyIsReadByItsSizeAndSentBackUnchanged() throws Exception {
        ByteBuffer payload = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        payload.putInt(0x04);       // Changeinfo1
        payload.put((byte) 1);      // channel 0: MDSwitch on
        payload.put(20, (byte) 1);  // channel 1: MDSwitch on
        payload.put(300, (byte) 0x5A); // reserved
        ByteBuffer reply = ByteBuffer.allocate(32 + 20 + 512).order(ByteOrder.LITTLE_ENDIAN);
        reply.put(new byte[32]);
        reply.putShort((short) 0xAA55).putShort((short) 0x9101).putInt(512).putInt(0).put(new byte[8]);
        reply.put(payload.array());

        DataInput in = new ReverseDataInput(new DataInputStream(new ByteArrayInputStream(reply.array())));
        StreamUtil.readStringGbk(in, 32);
        StructHeader stHeader = new StructHeader();
        stHeader.readObject(in);
        assertEquals(0x9101, stHeader.getCommand());
        assertEquals(StructCameraVdaPara.getSize(), stHeader.getLength());
        StructCameraVdaPara stCameraVdaPara = new StructCameraVdaPara();
        stCameraVdaPara.readObject(in);
        assertEquals(1, stCameraVdaPara.getMdChn()[0].getMDSwitch());

        stCameraVdaPara.getMdChn()[0].setMDSwitch((byte) 0);
        stCameraVdaPara.setChangeinfo1(stCameraVdaPara.getChangeinfo1() | 0x01);
        payload.putInt(0, 0x05);
        payload.put(4, (byte) 0);
        assertArrayEquals(payload.array(), stCameraVdaPara.getByteArrayOutputStream().toByteArray());
    }

    /** The address handed to NMSetNetInfo: 236 bytes, Domain at 0, Port little-endian at 64. */
    @Test
    public void netInfoPutsTheServerAddressWhereTheSdkReadsIt() throws Exception {
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain("127.0.0.1");
        stNetInfo.setPort(8300);
        stNetInfo.setCh(2);

        ByteArrayOutputStream os = stNetInfo.getByteArrayOutputStream();
        ByteBuffer bytes = ByteBuffer.wrap(os.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(236, os.size());
        assertEquals("127.0.0.1", new String(os.toByteArray(), 0, 64, "ISO-8859-1").trim());
        assertEquals(8300, bytes.getInt(64));
        assertEquals(2, bytes.getInt(228));
        assertEquals(0, bytes.getInt(232));
    }
}
