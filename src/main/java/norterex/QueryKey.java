/*
 * Immutable value holding a name, an optional object id, a page and a count; without equals or
 * hashCode, instances compare by identity.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class QueryKey {
	final String name;
	final ObjectId ref;
	final int page;
	final int count;

	QueryKey(@NotNull String name, @Nullable ObjectId ref, int page, int count) {
		this.name = name;
		this.ref = ref;
		this.page = page;
		this.count = count;
	}
}
