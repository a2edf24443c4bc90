package norterex;

import java.nio.file.Path;

/**
 * Is told which directory the search for repositories is looking into.
 */
public interface RepositorySearchCallback {
    void onSearching(Path directory);

    void onRepositoriesFound(int count);
}
