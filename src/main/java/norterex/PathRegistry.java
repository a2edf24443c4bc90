/*
 * Records which paths and which locations have been seen, in two separate hash sets. Every method
 * holds the instance lock, so calls from several threads see consistent contents. Adding a
 * duplicate leaves a set unchanged.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PathRegistry {
	private final Set<Path> paths = new HashSet<>();
	private final Set<Location> refs = new HashSet<>();

	public synchronized boolean containsPath(Path path) {
		return paths.contains(path);
	}

	public synchronized void addPath(Path path) {
		paths.add(path);
	}

	public synchronized void addRef(@NotNull Location ref) {
		if (ref == null) {
			reportNull(0);
		}
		refs.add(ref);
	}

	public synchronized boolean containsRef(@NotNull Location ref) {
		if (ref == null) {
			reportNull(1);
		}
		return refs.contains(ref);
	}

	/**
	 * Both null checks report argument 0 with an IllegalArgumentException.
	 */
	private static void reportNull(int i) {
		String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(s);
	}
}
