/*
 * Posts a message when the license state changes to an invalid state while the app runs. It
 * compares each new state with the one last seen.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppBootstrap;
import norterex.LicenseState;
import norterex.ProductInfo;

/**
 * Tells the user when the license has become invalid while NorteRex runs.
 */
final class LicenseStateListener implements AppBootstrap.Listener {
	private LicenseState lastState;

	LicenseStateListener(@NotNull final AppBootstrap app, final boolean isI18n) {
		// The starting state is taken at construction, so a state that is already invalid at start
		// is not reported here.
		lastState = app.getLicenseState();
	}

	@Override
	public void licenseChanged(@NotNull final AppBootstrap app) {
		final LicenseState state = app.getLicenseState();
		if (state == lastState) {
			return;
		}
		// The state is stored even when nothing is posted, so a repeated invalid state does not
		// post again.
		lastState = state;
		// VERSION_EXPIRED is left to LicenseExpiryListener.
		if (state.isInvalid() && state != LicenseState.VERSION_EXPIRED) {
			app.postMessage("License", "The license of " + ProductInfo.getName() + " is not valid (" + state + "). Please register a valid license.");
		}
	}
}
