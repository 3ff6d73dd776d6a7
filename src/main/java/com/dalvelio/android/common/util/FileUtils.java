/*
 * Reads classpath resources, files and input streams fully into strings, byte arrays or lists of
 * trimmed non-blank lines, decoding text as UTF-8. Every path ends in readInputStreamAsByteArray()
 * or readInputStreamAsStringList(), and both close the stream they are given, so callers hand over
 * ownership of it. The string and list readers log read failures and return an empty or partial
 * result, while the byte-array readers throw.
 */
package com.dalvelio.android.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtils {

    private static final String logTag = FileUtils.class.getName();

    private FileUtils() {
    }

    public static InputStream readResourceAsStream(String resourceName) throws FileNotFoundException {
        // Looked up through this class's class loader, so resourceName is relative to the
        // classpath root. A missing resource becomes a FileNotFoundException instead of a null
        // stream.
        InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(resourceName);
        if (in == null) {
            throw new FileNotFoundException("Could not find resource '" + resourceName + "' on classpath.");
        }
        return in;
    }

    public static String readResourceAsString(String resourceName) throws IOException {
        InputStream in = readResourceAsStream(resourceName);
        return readInputStreamAsString(in);
    }

    public static String readFileAsString(File file) throws IOException {
        // A missing file throws FileNotFoundException here, before any reading; read errors after
        // that point yield an empty string.
        InputStream in = new FileInputStream(file);
        return readInputStreamAsString(in);
    }

    public static String readInputStreamAsString(InputStream in) {
        // This value is returned unchanged when reading fails, so an empty result does not tell an
        // empty stream apart from a read error.
        String content = "";
        try {
            byte[] contentBytes = readInputStreamAsByteArray(in);
            content = new String(contentBytes, "UTF-8");
        } catch (IOException e) {
            Logger.error(logTag, "Could not create string", e);
        }

        return content;
    }

    public static byte[] readInputStreamAsByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read() signals end of stream. The finally block
            // closes in even when a read throws.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static byte[] readResourceAsByteArray(String resourceName) throws IOException {
        InputStream in = readResourceAsStream(resourceName);
        return readInputStreamAsByteArray(in);
    }

    public static byte[] readFileAsByteArray(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        return readInputStreamAsByteArray(in);
    }

    public static List<String> readInputStreamAsStringList(InputStream in) {
        // 4000 is only the initial capacity, not a limit on the number of lines.
        List<String> list = new ArrayList<String>(4000);
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = r.readLine();
            while (line != null) {
                // Lines are trimmed and empty ones skipped, so blank or whitespace-only lines
                // never reach the list.
                line = line.trim();
                if (line.length() > 0) {
                    list.add(line);
                }
                line = r.readLine();
            }
        } catch (IOException e) {
            // On a read error, the lines gathered so far are returned.
            Logger.error(logTag, "Could not read file", e);
        } finally {
            close(in);
        }
        return list;
    }

    public static List<String> readFileAsStringList(File file) {
        List<String> list;
        try {
            list = readInputStreamAsStringList(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            Logger.error(logTag, "Could not file '" + file + "'", e);
            // Collections.emptyList() is immutable, so callers must not add to the result in this
            // case.
            list = Collections.emptyList();
        }
        return list;
    }

    public static void close(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                Logger.error(logTag, "Error while closing: ", e);
            }
        }
    }

}
