/*
 * Binder given to bound clients, exposing the owning SelectRollAreaService through its
 * selectRollAreaService field.
 */
package com.lorbetor.xiyangjing.service;

import android.os.Binder;

public class SelectRollAreaBinder extends Binder {
    
    final SelectRollAreaService selectRollAreaService;
    
    public SelectRollAreaBinder(SelectRollAreaService service){
        this.selectRollAreaService = service;
    }
}
