/*
 * Gathers sheet entries as they are added and passes the whole list to its own SheetListeners
 * whenever the ProgressController it registered with reports RENDERING_COMPLETED. Construction
 * registers with that controller and destroy unregisters, so destroy must be called to stop these
 * notifications.
 */
package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.Sheet;

import java.util.ArrayList;

public class SheetsController extends Observer<SheetsController.SheetListener> implements ProgressController.ProgressListener {	
	
	 private ArrayList<Sheet> mViewerSheets = new ArrayList<Sheet>();

	private final ProgressController mProgress;
	 
	public SheetsController(ProgressController progress){
		mProgress = progress;
		mProgress.register(this);
	}
	 
	public void addSheet(String name, String guid) {
		// Sheet takes the guid first, the reverse of this method's parameter order.
		mViewerSheets.add(new Sheet(guid, name));
	}

	public void destroy() {
		mProgress.unregister(this);
	}

	@Override
    public void onProgressChanged(ProgressController.ProgressState currentState, int procentage) {
		
		 if (  currentState == ProgressController.ProgressState.RENDERING_COMPLETED){
			for(SheetListener listener : getObservers())
				 listener.onSheetsReady(mViewerSheets);
		 }
    }


	public interface SheetListener {
		void onSheetsReady(ArrayList<Sheet> sheets);
	}
}
