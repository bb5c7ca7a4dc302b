/*
 * Collects key-value properties from the viewer in three steps. populateProperties clears the map
 * and asks the JavaScript side for all properties, put adds each returned pair, and
 * populateFinished records the outcome and notifies listeners.
 */
package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.JsCmd;

import java.util.HashMap;

public class PropertiesController extends Observer<PropertiesController.PropertiesListener> {

	public static interface PropertiesListener {
		void onPropertiesReady(HashMap<String, String> properties, RetriveStatus status);
	}
	public static enum RetriveStatus
	{
		NOT_REQUESTED,
		WORKING,
		SUCCESS,
		FAILED,
		EMPTY
	}

	
	private HashMap<String, String> mProperties = new HashMap<String, String>();
	private RetriveStatus retriveStatus = RetriveStatus.NOT_REQUESTED;

	public HashMap<String, String> getProperties() {
		// Returns the live map that put fills; entries are cleared when a new fetch starts.
		return mProperties;
	}

	public void populateFinished(RetriveStatus status) {
		retriveStatus = status;
		for (PropertiesListener listener : getObservers())
		{
			// Listeners receive the same map instance, so the next populateProperties empties what
			// they were given.
			listener.onPropertiesReady(mProperties, retriveStatus);
		}
	}

	public void populateProperties() {
		mProperties.clear();
		JsCmd.send(JsCmd.commands().infrastructure.properties.getAll);
		retriveStatus = RetriveStatus.WORKING;
	}

	public void put(String key, String value) {
		mProperties.put(key, value);
	}

}
