/*
 * Exercises FileSystem.SYSTEM in a temporary folder: writing through sink and appendingSink into a
 * file whose parent folders don't exist yet, reading back, renaming over an existing file, and
 * emptying a folder while keeping it. The second test expects FileNotFoundException from source
 * and IOException from deleteContents and rename on a missing path.
 */
package filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stream.Buffer;
import stream.Sink;
import stream.Source;

public class FileSystemTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final FileSystem fs = FileSystem.SYSTEM;

    private static void write(Sink sink, String text) throws IOException {
        Buffer buffer = new Buffer().write(text.getBytes(StandardCharsets.UTF_8));
        sink.write(buffer, buffer.size());
        sink.close();
    }

    private String read(File file) throws IOException {
        Source source = fs.source(file);
        Buffer buffer = new Buffer();
        // Reads up to 8192 bytes per call until the source returns -1 at its end, collecting
        // everything in one buffer.
        while (source.read(buffer, 8192) != -1) {
        }
        source.close();
        return new String(buffer.readByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void writeAppendReadRenameAndEmptyATree() throws IOException {
        File dir = tmp.newFolder();
        File file = new File(dir, "a/b/data.txt");
        // The a/b folders are not created beforehand, so sink is expected to create them.
        write(fs.sink(file), "abc");
        write(fs.appendingSink(file), "de");
        assertTrue(fs.exists(file));
        assertEquals(5, fs.size(file));
        assertEquals("abcde", read(file));

        File target = new File(dir, "target.txt");
        write(fs.sink(target), "old");
        // The target already holds old; after rename it holds abcde and the source is gone, so
        // rename replaces an existing file.
        fs.rename(file, target);
        assertFalse(fs.exists(file));
        assertEquals("abcde", read(target));

        fs.deleteContents(dir);
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
        fs.delete(target);
    }

    @Test
    public void missingFilesAndFoldersAreReported() throws IOException {
        File missing = new File(tmp.getRoot(), "missing");
        try {
            fs.source(missing);
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            fs.deleteContents(missing);
            fail();
        } catch (IOException expected) {
        }
        try {
            fs.rename(missing, new File(tmp.getRoot(), "other"));
            fail();
        } catch (IOException expected) {
        }
    }
}
