/*
 * Single shared filter that ignores only deletion events for paths contained in the .git/refs
 * reference that Files.isDirectory still reports as directories when checked.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class RefsIgnoreFilter implements AdminChangeFilter
{
	private RefsIgnoreFilter()
	{
	}

	static final RefsIgnoreFilter INSTANCE = new RefsIgnoreFilter();

	private static final ContextRef REFS_DIR = ContextRef.of(".git/refs");

	@Override
	public boolean shallIgnore(ContextRef adminRelative, AccessMode kind, Path absolute)
	{
		return kind == AccessMode.DELETED && REFS_DIR.contains(adminRelative) && Files.isDirectory(absolute);
	}
}
