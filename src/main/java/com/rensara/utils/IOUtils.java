/*
 * Closes a stream that may be null and only prints any exception thrown by close, so finally
 * blocks such as EGHttpUtil's need no try of their own.
 */
package com.rensara.utils;

import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    public static void closeInputStream(InputStream is) {
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeOutputStream(OutputStream os) {
        try {
            if (os != null)
                os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
