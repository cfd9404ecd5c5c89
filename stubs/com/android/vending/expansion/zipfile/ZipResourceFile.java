/*
 * Small replacement for ZipResourceFile of Google's APK expansion zip library, which no registry
 * here serves: only the member that the project calls.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    // The file added last is searched first.
    private final List<ZipFile> mZipFiles = new ArrayList<ZipFile>();

    ZipResourceFile() {
    }

    void addPatchFile(File file) throws IOException {
        mZipFiles.add(0, new ZipFile(file));
    }

    /**
     * The bytes of the entry; an entry that no file holds throws, as AssetManager.open does.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : mZipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        throw new FileNotFoundException(assetPath);
    }
}
