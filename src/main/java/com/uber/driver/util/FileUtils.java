/*
 * Copies one file's bytes to another and reports success as a boolean.
 */
package com.uber.driver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies source to target, making the target's folder first.
     */
    public static boolean copyFile(File source, File target) {
        // The result of mkdirs is ignored; if the folder can't be made, opening the target below
        // fails and the method returns false.
        target.getParentFile().mkdirs();
        // try-with-resources closes both streams even when a read or write fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of file; each pass writes only the bytes read, so a short
            // last read is copied exactly.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // An existing target is overwritten. On an IOException the error is logged and false
            // returned, and the target may be left partly written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
