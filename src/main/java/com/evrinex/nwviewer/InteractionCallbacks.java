/*
 * Listener for viewer events. NwView calls each method from a task posted to its handler, so
 * implementations run on the UI thread, and nothing is called while no listener is set.
 */
package com.evrinex.nwviewer;

public interface InteractionCallbacks {

	public abstract void onSingleTap(float[] touchPoint);

	public abstract void onViewcubeSingleTap(float[] touchPoint);

	public abstract void onDoubleTap();

	public abstract void onFocalLengthChanged(double length);

	public abstract void onBeganInteractive();

	public abstract void onEndedInteractive();

	/**
	 * NwView passes the object identifier as layerId, the object's center as offset and the parent
	 * identifier as objectId.
	 */
	public abstract void onObjectSelected(float[] touchPoint, float[] hitPoint, long[] selectedNodes, long layerId, float[] offset, long objectId);

	public abstract void onObjectUnselected(float[] touchPoint);

	public abstract void onRedlinesChanged();

	public abstract void onRedlinesDrawingBegan();

	public abstract void onMarkupPinSelectionChanged(int selectedID);

	public abstract void walkStatusChanged(boolean isNavisWalk, boolean isEmbeddedWalk);

	public abstract void onMeasurementAnchorAdded(long count);

	public abstract void onMeasurementResultChanged(double totalLength, double dx, double dy, double dz);

	public abstract void walkthroughDisabled();

	public abstract void createTextRedline(double x, double y);
	
}
