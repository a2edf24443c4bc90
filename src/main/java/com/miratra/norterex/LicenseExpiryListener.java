/*
 * Posts a message once when the license state becomes VERSION_EXPIRED. It does this by checking
 * the state on each licenseChanged call.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppBootstrap;
import norterex.ExpiryText;
import norterex.LicenseState;

/**
 * Tells the user when the license does not cover this version anymore.
 */
final class LicenseExpiryListener implements AppBootstrap.Listener {
	/**
	 * This flag makes the message appear once per listener, even if licenseChanged is called again
	 * while the state stays expired.
	 */
	private boolean reported;

	LicenseExpiryListener(@NotNull final AppBootstrap app, final boolean isI18n) {
	}

	@Override
	public void licenseChanged(@NotNull final AppBootstrap app) {
		if (app.getLicenseState() != LicenseState.VERSION_EXPIRED || reported) {
			return;
		}
		// The flag is set before the message is posted.
		reported = true;
		app.postMessage(ExpiryText.getSummary(), ExpiryText.getText());
	}
}
