/*
 * Holds the viewer's current loading stage and percentage and pushes every change to registered
 * listeners. geometryLoaded and a RENDERING stage reaching 100 are both reported as
 * RENDERING_COMPLETED, while objectTreeCreated reports OBJECTS_LOADED.
 */
package com.evrinex.lmv.bridge.control;

public class ProgressController extends Observer<ProgressController.ProgressListener> {
	public static interface ProgressListener {
		void onProgressChanged(ProgressState currentState, int procentage);
	}

	public static enum ProgressState {
		NOT_STARTED(0),
		LOADING(1),
		RENDERING(2),
		OBJECTS_LOADED(3),
		GEOMETRY_LOADED(4),
		RENDERING_COMPLETED(5);
		private int state;
		ProgressState(int s)
		{
			state = s;
		};		
	}

	private ProgressState mCurrentState = ProgressState.NOT_STARTED;
	private ProgressState[] loadingStates = ProgressState.values();
	private int mCurrentProgressLevel;

	/**
	 * Stores the values before notifying, so a listener that reads the getters sees the new stage.
	 */
	private void notifyProgressChange(ProgressState loadingState, int progressLevel) {
			mCurrentState = loadingState;
			mCurrentProgressLevel = progressLevel;
			for (ProgressListener listener : getObservers())
				listener.onProgressChanged(loadingState, progressLevel);
	}

	public void geometryLoaded() {
		notifyProgressChange(ProgressState.RENDERING_COMPLETED, 100);
	}

	public int getCurrentProgressLevel() {
		return mCurrentProgressLevel;
	}

	public ProgressState getCurrentState() {
		return mCurrentState;
	}

	public void objectTreeCreated() {
		notifyProgressChange(ProgressState.OBJECTS_LOADED, 100);
	}

	public void setLoadingProgressLevel(int loadingState, int progressLevel) {
		// The index is the enum's declaration position from values(). For example, 2 with 100
		// gives RENDERING_COMPLETED, 1 with 40 gives LOADING at 40, and an index outside 0 to 5
		// throws ArrayIndexOutOfBoundsException.
		ProgressState state = loadingStates[loadingState];
		if (state == ProgressState.RENDERING && progressLevel == 100)
			notifyProgressChange(ProgressState.RENDERING_COMPLETED, 100);
		else
			notifyProgressChange(state, progressLevel);
	}

}
