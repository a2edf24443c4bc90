/*
 * Runs as a separate program after exit. It copies every file of an update directory into the
 * installation directory, then deletes the update directory. Any I/O failure ends the program with
 * an exception.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The updater that runs after NorteRex has exited: copies the files of a prepared update into the installation.
 * Usage: NorteRexUpdater update-directory installation-directory
 */
public final class NorteRexUpdater {

	private NorteRexUpdater() {
	}

	public static void main(final String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: " + NorteRexUpdater.class.getName() + " update-directory installation-directory");
			// Wrong argument counts exit with status 2 before any path is touched.
			System.exit(2);
		}

		final Path updateDir = Path.of(args[0]);
		final Path installDir = Path.of(args[1]);
		final List<Path> files;
		try (Stream<Path> walk = Files.walk(updateDir)) {
			// Sorting the paths puts each directory before its contents, because a parent path
			// sorts before the paths it prefixes. Each target directory therefore exists before
			// the files copied into it.
			files = walk.sorted().toList();
		}
		for (final Path source : files) {
			// For example, update "/u" and installation "/i" map "/u/lib/a.jar" to "/i/lib/a.jar".
			// The update root itself maps to "/i".
			final Path target = installDir.resolve(updateDir.relativize(source).toString());
			if (Files.isDirectory(source)) {
				Files.createDirectories(target);
			} else {
				Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		try (Stream<Path> walk = Files.walk(updateDir)) {
			// Reverse order deletes the contents before their directory. Files.delete fails on a
			// directory that is not empty.
			for (final Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(path);
			}
		}
	}
}
