/*
 * Reads and writes whole files as bytes, UTF-8 text or float arrays, and turns 16-bit PCM into
 * samples. I/O failures are printed and turned into false or null rather than thrown.
 */
package com.altemex.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Writes data to path, replacing the file and creating its folder when needed.
     */
    public static boolean writeDataToFile(String path, byte[] data) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // The result of mkdirs is not checked; if the folder is missing, the
                // FileOutputStream below throws and the method returns false.
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(data);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 16-bit little-endian PCM to samples; an odd last byte is dropped.
     */
    public static short[] bytesToShort(byte[] data) {
        short[] shorts = new short[data.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            // The low byte is masked to 0..255, while the high byte keeps its sign through the
            // shift. For example, 0x00, 0x80 gives 0x80 read as -128, shifted to -32768.
            shorts[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] << 8));
        }
        return shorts;
    }

    /**
     * UTF-8 text of the file, null when it cannot be read.
     */
    public static String readTxtFile(String path) {
        try {
            // A missing or unreadable file yields null rather than an exception.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeTxtFile(String path, String text) {
        return writeDataToFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Floats written by writeFileFloats, null when the file cannot be read.
     */
    public static float[] readFileFloats(String path) {
        File file = new File(path);
        try (DataInputStream inputStream = new DataInputStream(new FileInputStream(file))) {
            // Dividing file.length() by 4 drops trailing bytes, so a 10-byte file yields 2 floats.
            // The floats are read big-endian, matching writeFileFloats.
            float[] data = new float[(int) (file.length() / 4)];
            for (int i = 0; i < data.length; i++) {
                data[i] = inputStream.readFloat();
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFileFloats(String path, float[] data) {
        // Unlike writeDataToFile, this creates no parent folder, so a path inside a missing folder
        // returns false.
        try (DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(path))) {
            for (float value : data) {
                outputStream.writeFloat(value);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
