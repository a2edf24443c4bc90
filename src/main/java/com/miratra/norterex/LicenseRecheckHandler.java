/*
 * Receives the result of a license recheck and shows a warning dialog for any state other than
 * VALID. The text names the license type, its holder when one is set, the state and the support
 * contact.
 */
package com.miratra.norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import norterex.Dialogs;
import norterex.LicenseState;
import norterex.ProductInfo;
import norterex.ProductLicense;
import norterex.UiContext;

/**
 * Tells the user when the license server has not confirmed the license.
 */
final class LicenseRecheckHandler implements Consumer<LicenseState> {
	private final ProductLicense license;
	private final UiContext uiContext;

	LicenseRecheckHandler(@NotNull final ProductLicense license, @NotNull final Executor executor, @NotNull final UiContext uiContext) {
		this.license = license;
		this.uiContext = uiContext;
	}

	@Override
	public void accept(@NotNull final LicenseState state) {
		// A VALID result shows nothing.
		if (state == LicenseState.VALID) {
			return;
		}

		// When the name is null, the " of <name>" part is left out. The text then reads "The
		// <type> license has not been confirmed (<state>)." followed by the support contact.
		Dialogs.showWarning("sgLicenseRecheckFailed", //
				"License", //
				"The license could not be confirmed.", //
				"The " + license.getType() + " license" + (license.getName() != null ? " of " + license.getName() : "") + " has not been confirmed (" + state + "). Please contact " + ProductInfo.getSupportContact() + ".", //
				false, //
				uiContext);
	}
}
