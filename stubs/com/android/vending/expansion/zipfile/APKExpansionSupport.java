/*
 * Small replacement for APKExpansionSupport of Google's APK expansion zip library, which no
 * registry here serves: only the member that the project calls.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens the main expansion file of mainVersion and, for patchVersion > 0, the patch file,
     * those of them that exist; patch entries are found before main ones.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile zipFile = new ZipResourceFile();
        File main = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, mainVersion)));
        if (main.isFile()) {
            zipFile.addPatchFile(main);
        }
        if (patchVersion > 0) {
            File patch = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, false, patchVersion)));
            if (patch.isFile()) {
                zipFile.addPatchFile(patch);
            }
        }
        return zipFile;
    }
}
