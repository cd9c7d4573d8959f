/*
 * Binder given to bound clients, exposing the owning FloatViewService through its service field.
 */
package com.lorbetor.xiyangjing.service;

import android.os.Binder;

public class FloatViewBinder extends Binder {
    
    final FloatViewService service;
    
    public FloatViewBinder(FloatViewService service){
        this.service = service;
    }
}
