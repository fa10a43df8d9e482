/*
 * Writes a GBK field and then an ISO-8859-1 field with StreamUtil, each at a fixed width, and
 * reads them back in the same order. This shows that the second read starts exactly at the end of
 * the first field.
 */
package com.tech.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamUtilTest {

    /** Binary replies carry names as zero-padded GBK fields of fixed width: the next field starts right after. */
    @Test
    public void gbkFieldKeepsItsWidthAndReadsBackTrimmed() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // "客厅" takes 4 bytes in GBK and is padded to 32.
        StreamUtil.writeStringGbk(out, "客厅", 32);
        StreamUtil.writeString8859(out, "admin", 16);
        // 32 + 16 = 48: each field's width is fixed, whatever the length of its text.
        assertEquals(48, bytes.size());

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Reading consumes exactly 32 bytes, so the next read starts at the ISO-8859-1 field.
        assertEquals("客厅", StreamUtil.readStringGbk(in, 32));
        assertEquals("admin", StreamUtil.readString8859(in, 16));
    }
}
