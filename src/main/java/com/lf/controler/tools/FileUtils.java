package com.lf.controler.tools;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /** The file at path, created (with its folders) when missing. */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + path);
        return file;
    }

    public static void deleteFileOrFolder(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) deleteFileOrFolder(f);
        }
        file.delete();
    }
}
