/*
 * Forwards rendering options to the JavaScript viewer through JsCmd. Each SettingsController
 * exposes them through its renderSettings instance, whose setters pass their argument straight on
 * without keeping any state.
 */
package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.JsCmd;

public class SettingsController {
	public class RenderSettings {
		final SettingsController settingsController;

		public RenderSettings(SettingsController settingsController) {
			this.settingsController = settingsController;
		}

		public void setAmbientShadow(boolean enabled) {
			JsCmd.setAmbientShadow(enabled);
		}

		public void setEnvironmentLighting(int environmentSetId) {
			JsCmd.setEnvironmentLighting(environmentSetId);
		}

		public void setGroundReflection(boolean enabled) {
			JsCmd.setGroundReflection(enabled);
		}

		public void setGroundShadow(boolean enabled) {
			JsCmd.setGroundShadow(enabled);
		}

		public void setSmoothNavigation(boolean enabled) {
			JsCmd.setSmoothNavigation(enabled);
		}
	}

	/**
	 * Created along with the enclosing instance, so the setters are reached as
	 * controller.renderSettings.
	 */
	public RenderSettings renderSettings = new RenderSettings(this);
}
