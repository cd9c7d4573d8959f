/*
 * Callback run by RecordTask's post-execute step once a recording is saved.
 */
package com.lorbetor.xiyangjing.helper;

public interface RecordStopListener {

    public void onRecordFinished();
}
