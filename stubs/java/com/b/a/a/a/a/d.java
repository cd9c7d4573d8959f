/*
 * Stand-in for the video-cloud upload SDK, written for this project. The callback of an upload,
 * called on the upload's own thread.
 */
package com.b.a.a.a.a;

import android.os.Bundle;

public interface d {

    /**
     * Progress, in percent.
     */
    void a(String fileId, int percent);

    /**
     * The upload finished; rsp holds "code" ("A00000" on success) and "file_id".
     */
    void a(String fileId, Bundle rsp);

    /**
     * The upload failed.
     */
    void a(g err);
}
