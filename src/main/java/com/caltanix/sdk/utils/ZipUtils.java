/*
 * Packs a single file into a new zip archive holding one entry, named after the source file
 * without its directories.
 */
package com.caltanix.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Zips one file into zipPath; the zip, or null when it could not be made. */
    public static File zipFile(String srcPath, String zipPath) {
        File src = new File(srcPath);
        File zip = new File(zipPath);
        // Try-with-resources closes the stream, which finishes the archive, before the returned
        // file reaches the caller.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            Files.copy(src.toPath(), out);
            out.closeEntry();
            return zip;
        } catch (Exception e) {
            Log.e("ZipUtils", "zipFile failed: " + e);
            // Removes the half-written archive before answering null.
            zip.delete();
            return null;
        }
    }
}
