package com.evrinex.helpers.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileLoader {
    /**
     * Reads the entire stream and returns the bytes
     *
     * @param inStream stream to read
     * @return the bytes read or null if the stream is null
     */
    private static byte[] readAll(InputStream inStream) {
        byte[] ret = null, buffer = null;
        ByteArrayOutputStream output = null;
        int count = 0;
        try {
            if (inStream != null) {
                buffer = new byte[8 * 1024];
                output = new ByteArrayOutputStream();

                while ((count = inStream.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, count);
                }

                output.flush();
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (output != null) {
            ret = output.toByteArray();
        }
        return ret;

    }

    /**
     * Read the file and return the bytes content
     *
     * @param filename the path to file
     * @return the bytes read or null if the file cannot be opened
     */
    public static byte[] readFileBytes(String filename) {
        byte[] bytes = null;

        File file = new File(filename);
        if (file.exists() && file.isFile()) {
            BufferedInputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file), 8192);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A null inputStream makes readAll return null. readAll closes the stream, so it is
            // not closed here.
            bytes = readAll(inputStream);
        }

        return bytes;
    }
}
