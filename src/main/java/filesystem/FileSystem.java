/*
 * Defines file operations behind an interface, with SYSTEM as the implementation over java.io.File
 * and the stream helpers. Sink creation retries once after creating missing parent directories.
 * Rename deletes any existing target first. deleteContents recurses depth first, so each
 * subdirectory is emptied before it is removed.
 */
package filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import stream.Sink;
import stream.Source;
import stream.Streams;

import app.strings.StringDecoder;

public interface FileSystem {
    FileSystem SYSTEM = new FileSystem() {
        @Override
        public Source source(File file) throws FileNotFoundException {
            return Streams.source(file);
        }

        @Override
        public Sink sink(File file) throws FileNotFoundException {
            try {
                return Streams.sink(file);
            } catch (FileNotFoundException e) {
                // The first open can fail because the parent directory is missing; mkdirs lets the
                // single retry succeed, and a second failure propagates to the caller.
                file.getParentFile().mkdirs();
                return Streams.sink(file);
            }
        }

        @Override
        public Sink appendingSink(File file) throws FileNotFoundException {
            try {
                return Streams.appendingSink(file);
            } catch (FileNotFoundException e) {
                file.getParentFile().mkdirs();
                return Streams.appendingSink(file);
            }
        }

        @Override
        public void delete(File file) throws IOException {
            // A failed delete counts as an error only if the file still exists, so deleting an
            // absent file succeeds silently.
            if (!file.delete() && file.exists()) {
                throw new IOException(StringDecoder.xorToString(new byte[]{}, "") + file);
            }
        }

        @Override
        public boolean exists(File file) {
            return file.exists();
        }

        @Override
        public long size(File file) {
            return file.length();
        }

        @Override
        public void rename(File from, File to) throws IOException {
            // Deleting the target first lets renameTo take the place of an existing file; a
            // missing target is fine because delete tolerates it.
            delete(to);
            if (!from.renameTo(to)) {
                throw new IOException(StringDecoder.xorToString(new byte[]{}, "") + from + StringDecoder.xorToString(new byte[]{}, "") + to);
            }
        }

        @Override
        public void deleteContents(File directory) throws IOException {
            File[] files = directory.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // case is reported as an IOException.
            if (files == null) {
                throw new IOException(StringDecoder.xorToString(new byte[]{}, "") + directory);
            }
            for (File file : files) {
                // Subdirectories are emptied first because File.delete cannot remove a non-empty
                // directory; the directory passed in is kept and only its contents go.
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                if (!file.delete()) {
                    throw new IOException(StringDecoder.xorToString(new byte[]{}, "") + file);
                }
            }
        }
    };

    void delete(File file) throws IOException;

    void deleteContents(File directory) throws IOException;

    boolean exists(File file);

    void rename(File from, File to) throws IOException;

    Source source(File file) throws FileNotFoundException;

    long size(File file);

    Sink sink(File file) throws FileNotFoundException;

    Sink appendingSink(File file) throws FileNotFoundException;
}
