// Stand-in for the LeanCloud SDK (com.avos.avoscloud): files "uploaded" by copying them to files/avfiles, in memory.
package com.avos.avoscloud;

import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class AVFile {
    private final String name;
    private final File source;
    private File stored;

    private AVFile(String name, File source) {
        this.name = name;
        this.source = source;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File f = new File(absoluteLocalPath);
        if (!f.isFile()) throw new FileNotFoundException(absoluteLocalPath);
        return new AVFile(name, f);
    }

    public void save() throws AVException {
        AVOSCloud.check();
        if (stored != null) return;
        try {
            File dir = new File(AVOSCloud.applicationContext.getFilesDir(), "avfiles");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File copy = new File(dir, UUID.randomUUID().toString().replace("-", "") + "_" + new File(name).getName());
            Files.copy(source.toPath(), copy.toPath());
            stored = copy;
        } catch (IOException e) {
            throw new AVException(100, "File upload failed: " + e.getMessage());
        }
    }

    /**
     * Gives a file: URI of the local copy, where the LeanCloud SDK gives the saved file's server
     * URL.
     */
    public String getUrl() { return stored == null ? null : Uri.fromFile(stored).toString(); }
}
