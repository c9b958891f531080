/*
 * Resolves a file name to an absolute path inside the app's private files directory, using the
 * application context held by DanielTigerApplication.
 */
package org.telsania.danieltigerforparents.utils;

import android.content.Context;

import java.io.File;

import org.telsania.danieltigerforparents.DanielTigerApplication;

public class FileUtils {

    static public String getFullPath(String fileName) {
        Context context = DanielTigerApplication.getAppContext();
        File newFile = new File(context.getFilesDir(), fileName);
        return newFile.getAbsolutePath();
    }
}
