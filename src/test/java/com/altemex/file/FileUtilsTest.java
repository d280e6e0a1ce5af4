/*
 * Checks that float arrays survive a write and a read unchanged, and that PCM bytes decode as
 * little-endian 16-bit samples.
 */
package com.altemex.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

public class FileUtilsTest {

    @Test
    public void floatsWrittenAreReadBackAndAMissingFileIsNull() throws Exception {
        File file = File.createTempFile("floats", ".dat");
        float[] data = {0f, 1.5f, -2.25f, Float.MAX_VALUE};
        assertTrue(FileUtils.writeFileFloats(file.getPath(), data));
        // A delta of 0 demands exact equality, including for Float.MAX_VALUE.
        assertArrayEquals(data, FileUtils.readFileFloats(file.getPath()), 0f);
        assertNull(FileUtils.readFileFloats(file.getPath() + ".missing"));
    }

    @Test
    public void bytesAreLittleEndianSamples() {
        // Seven bytes give three samples: 34 12 is 0x1234, ff ff is -1, 00 80 is the minimum, and
        // the odd trailing 7f is dropped.
        byte[] pcm = {0x34, 0x12, (byte) 0xff, (byte) 0xff, 0x00, (byte) 0x80, 0x7f};
        assertArrayEquals(new short[]{0x1234, -1, Short.MIN_VALUE}, FileUtils.bytesToShort(pcm));
    }
}
