package com.miratra.norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.NioFiles;
import norterex.Preferences;
import norterex.SessionContext;

/**
 * The diff/conflict solver tools given on the command line (their executables), added to the tools of the preferences
 * (one a line: the name, a tab and the command line) and saved.
 */
final class ArgumentQueue {
	private final List<String> arguments = new ArrayList<>();

	void setArguments(@NotNull final List<String> arguments) {
		this.arguments.clear();
		this.arguments.addAll(arguments);
	}

	void run(@NotNull final SessionContext session) {
		final Preferences preferences = session.getServices().getPreferences();
		final StringBuilder tools = new StringBuilder(preferences.getString("tools", ""));
		for (final String argument : arguments) {
			final Path tool = NioFiles.parsePath(argument);
			if (tool == null || !Files.isExecutable(tool)) {
				System.err.println("'" + argument + "' is no executable file");
				continue;
			}
			if (!tools.isEmpty() && tools.charAt(tools.length() - 1) != '\n') {
				tools.append('\n');
			}
			tools.append(tool.getFileName()).append("\t\"").append(tool.toAbsolutePath()).append('"');
			System.out.println("Added tool " + tool.toAbsolutePath());
		}
		preferences.setString("tools", tools.toString());
		session.save();
		// the open windows make their Tools menus anew
		session.getSettings().getSettingsRegistry().fireChanged(Set.of("settings.preferences.tools"));
	}
}
