/*
 * Receives remote ref listings, either as a result per location or as branches per path.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RemoteRefsHandler {

	void onResult(@NotNull Location repository, @NotNull RemoteRefs refs);

	void onRefs(@NotNull Path repository, @NotNull List<Branch> refs);
}
