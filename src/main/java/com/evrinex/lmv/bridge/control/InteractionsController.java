package com.evrinex.lmv.bridge.control;

/**
 * Controls interaction events
 * 
 *
 */
public class InteractionsController extends Observer<InteractionsController.InteractionsListener> {

	/**
	 * Listener to the interaction events
	 */
	public interface InteractionsListener {
		void onDoubleTap(int x, int y);

		void onLongTap(int x, int y);

		void onSingleTap(int x, int y);

		/**
		 * Unlike the tap events, this carries a status value and long coordinates.
		 */
		void onTriggerContextMenu(long status, long x, long y);
	}

	/**
	 * Notifies a Double Tap event, in screen coordinates
	 * 
	 * @param x
	 * @param y
	 */
	public void onDoubleTap(int x, int y) {
		// Each notification calls every registered listener synchronously on the calling thread.
		for (final InteractionsListener listener : getObservers()) {
			listener.onDoubleTap(x, y);
		}
	}

	/**
	 * Notifies a long Tap event, in screen coordinates
	 * 
	 * @param x
	 * @param y
	 */
	public void onLongTap(int x, int y) {
		for (final InteractionsListener listener : getObservers()) {
			listener.onLongTap(x, y);
		}
	}

	/**
	 * Notifies a single Tap event, in screen coordinates
	 * 
	 * @param x
	 * @param y
	 */
	public void onSingleTap(int x, int y) {
		for (final InteractionsListener listener : getObservers()) {
			listener.onSingleTap(x, y);
		}
	}

	/**
	 * Notifies a context menu creation event, in screen coordinates
	 * 
	 * @param status
	 * @param x
	 * @param y
	 */
	public void onTriggerContextMenu(long status, long x, long y) {
		for (final InteractionsListener listener : getObservers()) {
			listener.onTriggerContextMenu(status, x, y);
		}
	}
}
