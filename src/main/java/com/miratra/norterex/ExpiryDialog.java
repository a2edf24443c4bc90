/*
 * Warns that this version has expired. createButtons builds Download, an optional Continue and
 * Exit. onButtonPressed opens the download page when Download is pressed, and records in the
 * shared BooleanFlag whether the user chose to continue. The caller reads that flag after the
 * dialog has closed.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractDialog;
import norterex.BooleanFlag;
import norterex.BrowserLauncher;
import norterex.ButtonArgs;
import norterex.ButtonBar;
import norterex.ButtonType;
import norterex.UiContext;

/**
 * Tells that this version has expired and offers its download; where a grace period is left, the user may also continue.
 */
class ExpiryDialog extends AbstractDialog {
	/**
	 * The button codes are distinct from -1, the code of the Exit button, so onButtonPressed can
	 * tell all three apart.
	 */
	private static final int DOWNLOAD = 2;
	private static final int CONTINUE = 4;

	private final String downloadUrl;
	private final boolean canContinue;
	private final BooleanFlag continued;

	ExpiryDialog(final String title, final String summary, @Nullable final String downloadUrl, final boolean canContinue, final String text,
				 @NotNull final UiContext uiContext, @NotNull final BooleanFlag continued) {
		super(AbstractDialog.WARNING, "sgVersionExpired", title, summary, text, uiContext);
		this.downloadUrl = downloadUrl;
		this.canContinue = canContinue;
		this.continued = continued;
	}

	@Override
	protected Button createButtons(@NotNull final ButtonBar bar, @NotNull final ButtonArgs args) {
		final Button download = addButton("Download", DOWNLOAD, ButtonType.AFFIRMATION, bar, args);
		// Download stays visible but is disabled when there is no URL. The guard in
		// onButtonPressed checks the URL as well.
		download.setEnabled(downloadUrl != null);
		if (canContinue) {
			addButton("Continue", CONTINUE, ButtonType.AFFIRMATION, bar, args);
		}
		addButton("Exit", -1, ButtonType.CANCEL, bar, null);
		// The Download button is returned to the base dialog.
		return download;
	}

	@Override
	protected void onButtonPressed(final int code) {
		if (code == DOWNLOAD && downloadUrl != null) {
			BrowserLauncher.open(downloadUrl);
		}
		// The flag is set on every press. It becomes true only for Continue and false for Download
		// or Exit, so a stale true cannot survive a later press.
		continued.set(code == CONTINUE);
		super.onButtonPressed(code);
	}
}
