/*
 * Binder given to bound clients, exposing the owning RecordingService through its recordingService
 * field.
 */
package com.lorbetor.xiyangjing.service;

import android.os.Binder;

public class RecordingBinder extends Binder {
    
    final RecordingService recordingService;
    
    public RecordingBinder(RecordingService service){
        this.recordingService = service;
    }
}
