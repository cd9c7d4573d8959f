package com.lorbetor.xiyangjing.helper;

import com.b.a.a.a.e.d;
import com.lorbetor.xiyangjing.util.LogUtils;

import java.util.List;

/**
 * Cancels each pending upload the client lists, by id. A failed cancellation is logged and the
 * others still go ahead; a failure to list them is logged with its cause.
 */
final class CancelUploadRunnable implements Runnable {

    @Override
    public void run() {

        try {

            // May build the client, and so read or write the token file, on this thread.
            List<d> infos = UploadHelper.getUploadClient().b();

            if (infos != null && !infos.isEmpty()) {

                LogUtils.debug("UploadHelper", "未上传完成的视频数 : " + infos.size());
                for (d info : infos) {
                    LogUtils.debug("UploadHelper", "UploadInfor :  info.fileId = " + info.j() + " ; info.filePath = " + info.f());
                    try {
                        UploadHelper.getUploadClient().b(info.j());
                    } catch (Exception e) {
                        LogUtils.debug("UploadHelper", "cancelAllUploadTask " + info.j() + ": " + e.toString());
                    }
                }
            } else {
                LogUtils.debug("UploadHelper", "未上传完成的视频数 : 0");
            }
        } catch (Exception e) {
            LogUtils.debug("UploadHelper", "cancelAllUploadTask: " + e.toString());
        }
    }
}
