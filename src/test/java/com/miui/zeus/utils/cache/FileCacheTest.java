/*
 * Tests FileCache, which keeps each entry as a file named by hashKey of its key in one directory
 * and evicts by modification time once the file count passes its limit. Entries are written from
 * bytes, moved in from a file or copied in from a file, and get returns the entry's path or null.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesBytesAndFilesUnderTheHashedKey() throws Exception {
        File dir = new File(folder.getRoot(), "cache");
        // The cache directory does not exist yet, so the first put has to create it.
        FileCache cache = new FileCache(dir.getPath(), 10);

        cache.putBytes("http://a.example/1.png", "one".getBytes());
        String path = cache.get("http://a.example/1.png");
        // The stored file's name is hashKey of the key, not the key itself.
        assertEquals(new File(dir, FileCache.hashKey("http://a.example/1.png")).getPath(), path);
        assertEquals("one", new String(Files.readAllBytes(new File(path).toPath())));

        File source = folder.newFile("video.mp4");
        write(source, "two");
        cache.putFile("http://a.example/2.mp4", source);
        // putFile moves the source into the cache rather than copying it.
        assertFalse(source.exists());
        assertEquals("two", new String(Files.readAllBytes(new File(cache.get("http://a.example/2.mp4")).toPath())));

        assertNull(cache.get("http://a.example/unknown"));
    }

    @Test
    public void evictsTheOldestHalfPastMaxFiles() throws Exception {
        File dir = new File(folder.getRoot(), "cache");
        FileCache cache = new FileCache(dir.getPath(), 3);
        for (int i = 0; i < 3; i++) {
            cache.putBytes("key" + i, ("v" + i).getBytes());
            // Fixed modification times of 1000, 2000 and 3000 ms give a strict age order however
            // fast the files were written.
            new File(cache.get("key" + i)).setLastModified(1000L * (i + 1));
        }
        // With a limit of 3, this fourth entry leaves 2 files: the two oldest, key0 and key1, are
        // gone, while key2 and the new key3 remain.
        cache.putBytes("key3", "v3".getBytes());

        assertEquals(2, dir.listFiles().length);
        assertNull(cache.get("key0"));
        assertNull(cache.get("key1"));
        assertNotNull(cache.get("key2"));
        assertNotNull(cache.get("key3"));
    }

    @Test
    public void importCopiesTheFile() throws Exception {
        FileCache cache = new FileCache(folder.getRoot().getPath(), 10);
        File source = folder.newFile("src.bin");
        write(source, "copy");
        assertTrue(cache.importFile("k", source));
        // Unlike putFile, importFile leaves the source in place and returns true.
        assertTrue(source.exists());
        assertEquals("copy", new String(Files.readAllBytes(new File(cache.get("k")).toPath())));
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
    }
}
