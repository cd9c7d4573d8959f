/*
 * Stand-in for the video-cloud upload SDK, written for this project. An upload that has not
 * finished yet, as listed by com.b.a.a.a.a.f.b().
 */
package com.b.a.a.a.e;

public class d {

    private final String fileId;
    private final String filePath;

    public d(String fileId, String filePath) {
        this.fileId = fileId;
        this.filePath = filePath;
    }

    /**
     * The file id the upload was given.
     */
    public String j() {
        return fileId;
    }

    /**
     * The path of the file being uploaded.
     */
    public String f() {
        return filePath;
    }
}
