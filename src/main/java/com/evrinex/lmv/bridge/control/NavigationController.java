package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.JsCmd;

public class NavigationController {

	/**
	 * Gets current camera information 
	 */
	public String getCurrentCamera() {
		return null;
	}

	/**
	 * Sets current camera
	 */
	public void setCurrentCamera(String camera) {

	}

	/**
	 * restores back the camera to be home view
	 */
	public void applyHomeView() {
		// Forwards straight to the JavaScript command; no camera state is kept here.
		JsCmd.applyHomeView();

	}
}
