/*
 * Accepts file names ending in a dot plus the given extension, e.g. "html" accepts "a.html" but
 * not "ahtml".
 */
package com.amazon.KCRHTMLValidator;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Extension filter for reading the files
 */
public class OnlyExt implements FilenameFilter {
    String ext;
    public OnlyExt(String ext) {
        this.ext = "." + ext;
    }
    public boolean accept(File dir, String name) {
        return name.endsWith(ext);
    }
}
