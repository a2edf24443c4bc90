/*
 * A single-method callback that receives one non-null file system path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PathCallback {
	void accept(@NotNull Path path);
}
