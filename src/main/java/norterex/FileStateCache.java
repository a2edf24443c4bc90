/*
 * Maps config file paths to their parsed state and hash, and synchronizes every access on the
 * instance so threads can share one cache.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache the state of config files by path.
 */
class FileStateCache
{
	private final Map cache = new HashMap();

	public synchronized CacheEntry getState(Path name)
	{
		return (CacheEntry)cache.get(name);
	}

	public synchronized void putState(Path name, CacheEntry entry)
	{
		cache.put(name, entry);
	}

	public synchronized void clearCache()
	{
		cache.clear();
	}
}
