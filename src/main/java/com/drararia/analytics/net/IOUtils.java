package com.drararia.analytics.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies in to out, then closes both.
     */
    public static void write(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Writes data to out, then closes it.
     */
    public static void writeByte(byte[] data, OutputStream out) throws IOException {
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
