package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AbstractDialog;
import norterex.AppSettings;
import norterex.ConfirmDialog;
import norterex.LicenseDetails;
import norterex.LicenseInfo;
import norterex.ProductInfo;
import norterex.UiRunner;
import norterex.UiThread;

/**
 * Reminds evaluation users who have used NorteRex for a while that the evaluation is meant to end; they may exit here.
 */
final class StartupGate {

	private StartupGate() {
	}

	/**
	 * @return false if the user chose to exit
	 */
	static boolean show(@NotNull final AppSettings settings, @NotNull final LicenseInfo licenseInfo) {
		final LicenseDetails license = LicenseDetails.read(licenseInfo.getSettingsDir().resolve("license"));
		if (license == null || !license.isEvaluation()) {
			return true;
		}

		return UiRunner.showDialog(() -> new ConfirmDialog( //
				AbstractDialog.QUESTION, //
				"sgStartupEvaluationReminder", //
				"Evaluation", //
				"You are evaluating " + ProductInfo.getName() + " for some time now.", //
				"The evaluation license is meant for trying out " + ProductInfo.getName() + ". For further use, please purchase a license.", //
				"Continue", //
				"Exit", //
				false, //
				UiThread.getInstance().getContext()));
	}
}
