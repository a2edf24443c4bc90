package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import norterex.NioFiles;
import norterex.SessionContext;
import norterex.SettingsBackendFactory;

/**
 * The diff/conflict solver tools given on the command line (their executables), added to the tools file (tools.yml)
 * of the settings directory.
 */
final class ArgumentQueue {
	private final List<String> arguments = new ArrayList<>();

	void setArguments(@NotNull final List<String> arguments) {
		this.arguments.clear();
		this.arguments.addAll(arguments);
	}

	void run(@NotNull final SessionContext session) {
		final Path file = session.getSettings().getFile().resolveSibling("tools.yml");
		try {
			final Map<String, Object> values = new LinkedHashMap<>();
			if (Files.isRegularFile(file)) {
				values.putAll(SettingsBackendFactory.DEFAULT.read(file));
			}
			final List<Object> tools = new ArrayList<>(values.get("tools") instanceof List<?> list ? list : List.of());
			for (final String argument : arguments) {
				final Path tool = NioFiles.parsePath(argument);
				if (tool == null || !Files.isExecutable(tool)) {
					System.err.println("'" + argument + "' is no executable file");
					continue;
				}
				final Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("name", tool.getFileName().toString());
				entry.put("command", tool.toAbsolutePath().toString());
				tools.add(entry);
				System.out.println("Added tool " + tool.toAbsolutePath());
			}
			values.put("tools", tools);
			SettingsBackendFactory.DEFAULT.write(file, values);
		} catch (final IOException e) {
			System.err.println("Could not update " + file + ": " + e.getMessage());
		}
	}
}
