/*
 * Picks the repository's site configuration from the given sites; findRemote treats null as none.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RepositoryConfigLookup {
  SiteIndex getRepositoryConfig(@NotNull List sites);
}
