/*
 * Runnable that sends empty message 0 to the recording service's handler, triggering the next
 * per-second update.
 */
package com.lorbetor.xiyangjing.service;

class RecordingTickTask implements Runnable {

    final RecordingHandler handler;

    RecordingTickTask(RecordingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.recordingService.handler.sendEmptyMessage(0);
    }
}
