package com.miui.zeus.utils.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** One file of a {@link FileCache}. */
class CacheFile {
    private final File file;

    CacheFile(String path) {
        file = new File(path);
    }

    void write(byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    boolean delete() {
        return file.delete();
    }
}
