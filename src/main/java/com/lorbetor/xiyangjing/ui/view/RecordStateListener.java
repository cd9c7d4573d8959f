package com.lorbetor.xiyangjing.ui.view;

/**
 * Receives recording start, recording stop and encoding start as separate events.
 */
public interface RecordStateListener {
	
	void onRecordStart();
	
	void onRecordStop();
	
	void onEncodeStart();

}
