/*
 * Asks the user before a crash report is sent. It shows the report's first lines in a confirmation
 * dialog and returns the user's answer to CrashReporter.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AbstractDialog;
import norterex.ConfirmDialog;
import norterex.CrashReporter;
import norterex.ProductInfo;
import norterex.UiRunner;
import norterex.UiThread;

/**
 * Sends a crash report only if the user agrees.
 */
final class ReportHandler implements CrashReporter.Handler {

	@Override
	public boolean confirmSend(@NotNull final String report) {
		// The report is cut to at most five lines joined with "\n". An empty report gives "".
		final String firstLines = report.lines().limit(5).reduce((a, b) -> a + "\n" + b).orElse("");
		// The dialog's boolean result is the decision itself: only the Send answer lets the report
		// go out.
		return UiRunner.showDialog(() -> new ConfirmDialog( //
				AbstractDialog.QUESTION, //
				"sgCrashReportConfirmation", //
				"Crash Report", //
				ProductInfo.getName() + " has run into an internal error.", //
				"May the report be sent to the vendor? It contains:\n\n" + firstLines, //
				"Send", //
				"Don't Send", //
				false, //
				UiThread.getInstance().getContext()));
	}
}
