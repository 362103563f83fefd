package com.lf.controler.tools.download;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Method and files of a multipart/form-data request.
 */
public class RequestParams {
    String mMethod = "POST";
    final LinkedHashMap<String, File> mFiles = new LinkedHashMap<>();

    public void setRequestMethod(String method) {
        mMethod = method;
    }

    public void addBodyParameter(String name, File file) {
        mFiles.put(name, file);
    }
}
