/*
 * Resolves refs for RemoteInfo.parseConfig. On the first qualified lookup it loads every qualified
 * ref under refs/ into a map, then answers later lookups from that map; unqualified refs and cache
 * misses fall back to a revision lookup. firstResolveLogged makes only the first successful
 * fallback log a warning.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryRefResolver implements RefResolver {

    /**
     * Stays null until the first qualified ref is resolved; after that it is kept for the life of
     * the resolver.
     */
    private Map<Branch, ObjectId> refCache;

    final Repository2 repository;

    private boolean firstResolveLogged;


    RepositoryRefResolver(Repository2 repository)
    {this.repository = repository;
        firstResolveLogged = true;}

    @Nullable
    @Override
    public ObjectId resolve(@NotNull Branch ref) throws RefException
    {
        if (ref.isQualified()) {
            if (refCache == null) {
                refCache = new HashMap<>();
                // Symbolic refs are not cached; each one only logs a warning.
                repository.forEachRef("refs/", (r, id) -> {
                    if (r.isQualified()) {
                        refCache.put(r, id);
                    }
                }, (r, target) -> RemoteInfo.LOG.warn("Resolving of symref " + r.getFullName() + " was requested."));
            }

            ObjectId objectId = refCache.get(ref);
            if (objectId != null) {
                return objectId;
            }
        }

        // Reached for unqualified refs and for qualified refs that are not in the cache.
        ObjectId objectId = repository.resolveRevision(ref);
        if (firstResolveLogged && objectId != null) {
            RemoteInfo.LOG.warn("Resolving of " + ref.getFullName() + " was requested.");
            firstResolveLogged = false;
        }
        return objectId;
    }

    @Nullable
    @Override
    public Branch getHead() throws RefException {
        return repository.getHeadState(false).ref;
    }
}
