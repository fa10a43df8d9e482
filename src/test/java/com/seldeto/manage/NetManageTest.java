/*
 * Checks that raw replies handed to NetManage's callback reach a registered Handler as typed
 * objects. deliver registers a Handler on the main looper that keeps a copy of each message, feeds
 * the bytes to NMCallBack, and then idles the looper so the posted message is dispatched. Each
 * reply starts with a 32-byte token. The binary case checks that the payload size picks the struct
 * and that an edited struct writes back only the edited bytes; the XML case checks the parsed
 * document and its labels.
 */
package com.seldeto.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tech.struct.StructCameraVdaPara;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetManageTest {

    /**
     * Holds copies made with Message.obtain(msg), because the looper recycles the original message
     * once dispatch returns.
     */
    private List<Message> m_listMessage = new ArrayList<Message>();

    private void deliver(byte[] byteReply) {
        NetManage.getSingleton().registerHandler(new Handler(Looper.getMainLooper(), msg -> {
            m_listMessage.add(Message.obtain(msg));
            return true;
        }));
        NetManage.getSingleton().NMCallBack(byteReply);
        // Without idling, the handler's message is still queued and the size check below would see
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
        // Each reply must produce exactly one message; a missing or duplicate dispatch fails here.
        assertEquals(1, m_listMessage.size());
    }

    /**
     * A 0x9101 reply (token, 20-byte header, 512-byte payload) is picked by its size as the video
     * analysis record; the motion detection screen changes channel 0 and sends the record back with
     * every other byte as it came.
     */
    @Test
    public void binaryReplyReachesTheScreenAsTheStructOfItsSize() throws Exception {
        // Channel 0's MDSwitch sits at byte 4 and channel 1's at byte 20, so the channel records
        // are 16 bytes apart after the 4-byte Changeinfo1.
        ByteBuffer payload = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        payload.putInt(0x04);       // Changeinfo1
        payload.put((byte) 1);      // channel 0: MDSwitch on
        payload.put(20, (byte) 1);  // channel 1: MDSwitch on
        payload.put(300, (byte) 0x5A); // reserved
        // 32-byte token + 20-byte header + 512-byte payload = 564 bytes.
        ByteBuffer reply = ByteBuffer.allocate(32 + 20 + 512).order(ByteOrder.LITTLE_ENDIAN);
        reply.put(new byte[32]);
        // Header fields are 2 + 2 + 4 + 4 + 8 = 20 bytes; the 512 here must equal the payload size
        // for the struct to be chosen.
        reply.putShort((short) 0xAA55).putShort((short) 0x9101).putInt(512).putInt(0).put(new byte[8]);
        reply.put(payload.array());

        deliver(reply.array());
        assertEquals(0x9101, m_listMessage.get(0).what);
        StructCameraVdaPara stCameraVdaPara = (StructCameraVdaPara) m_listMessage.get(0).obj;
        assertEquals(1, stCameraVdaPara.getMdChn()[0].getMDSwitch());

        // Expected bytes after the edit: 0x04 | 0x01 gives 0x05 at offset 0 and the switch at
        // offset 4 drops to 0, while channel 1 at 20 and the 0x5A at 300 must come back unchanged.
        stCameraVdaPara.getMdChn()[0].setMDSwitch((byte) 0);
        stCameraVdaPara.setChangeinfo1(stCameraVdaPara.getChangeinfo1() | 0x01);
        payload.putInt(0, 0x05);
        payload.put(4, (byte) 0);
        assertArrayEquals(payload.array(), stCameraVdaPara.getByteArrayOutputStream().toByteArray());
    }

    /** An XML reply after the token reaches the screen as a document with its three labels and values. */
    @Test
    public void xmlReplyReachesTheScreenWithItsLabels() throws Exception {
        // The XML starts right after the 32-byte token, with no binary header.
        byte[] byteXml = "<Root><Host><GetVolume><Volume>S32,0,15|9</Volume><Err>S32,0,0|00</Err></GetVolume></Host></Root>"
                .getBytes("UTF-8");
        byte[] byteReply = new byte[32 + byteXml.length];
        System.arraycopy(byteXml, 0, byteReply, 32, byteXml.length);

        deliver(byteReply);
        assertEquals(0x1234, m_listMessage.get(0).what);
        StructDocument stDocument = (StructDocument) m_listMessage.get(0).obj;
        assertTrue(Arrays.asList(stDocument.getArrayLabels()).containsAll(Arrays.asList("Root", "Host", "GetVolume")));
        // The value string "S32,0,15|9" yields "9", the part after the bar.
        assertEquals("9", XmlDevice.getStrValue(XmlDevice.parseThird(stDocument.getDocument()).get("Volume")));
    }
}
