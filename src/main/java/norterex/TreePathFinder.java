/*
 * Resolves textual object references and walks tree objects to find the id stored at a path.
 * resolveObject accepts a full id, a unique hex prefix, or "name:path". For "name:path" the name
 * is tried first as a prefix and then as a ref, and the path is looked up through that commit's
 * tree. findInTree descends one path level per recursive call, and all calls share one walker
 * whose enter and exit are paired by try and finally.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Asserts.assertNotNull;
import static norterex.RawParser.fromHexString;
import static norterex.ObjectType.TREE;
import static norterex.GitObjectType.tree;

public class TreePathFinder {

    public static @Nullable Triplet findInTree(
        @NotNull ContextRef dir, @NotNull ContextRef parentPath,
        boolean ignoreCase, boolean includeTrees,
        @NotNull ObjectId treeId, @NotNull RawTreeWalker w, @NotNull ObjectLookup src
    ) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        // An empty remaining path has nothing to match, so the search fails instead of returning
        // the current tree.
        if (dir.isEmpty()) return null;

        w.enter( (ByteArrayObject) src.readObject( treeId, tree ) );
        try {
            ContextRef parentDir = assertNotNull( dir.getFirstLevel() );
            ContextRef restDir = dir.relativize( parentDir );
            String parentName = assertNotNull( parentDir ).getName();
            // While more levels remain, only subtrees can lead further; on the last level, trees
            // count only if includeTrees is set.
            boolean deepDive = !restDir.isEmpty();

            while (w.hasNext()) {
                ObjectType t = w.getType();

                if (deepDive && t != TREE) continue;
                if (!deepDive && (!includeTrees && t == TREE)) continue;

                String name = w.getName();
                boolean matches = (!ignoreCase && name.equals( parentName ))
                    || (ignoreCase && name.equalsIgnoreCase( parentName ));
                if (!matches) continue;

                // The path is built from the entry's own name, so with ignoreCase a request for
                // "SRC" reports "src".
                ContextRef path = parentPath.resolve( name );
                ObjectId miracle = w.getId();
                if (miracle == null) continue;

                if (!deepDive) {
                    return new Triplet( path, miracle, assertNotNull( t ) );
                }
                else {
                    Triplet result = findInTree( restDir, path, ignoreCase, includeTrees, miracle, w, src );
                    // A failed descent does not end the search: with ignoreCase, "Src" and "src"
                    // can both match, and the next one is tried.
                    if (result != null) return result;
                }
            }
            return null;
        }
        finally {
            w.exit();
        }
    }

    public static @Nullable ObjectId resolveObject(
        @NotNull String path,
        @NotNull ObjectDatabase objects,
        @NotNull AbstractRefDatabase refs,
        @NotNull ObjectIdFactory repo
    ) throws RefException {
        if (repo.isValid( path )) {
            return repo.fromString( path );
        }
        else {
            // split drops trailing empty strings, so "abc:" yields one part and is treated as a
            // bare prefix; more than one colon gives null.
            String[] parts = path.split( ":" );
            String name = parts[0];
            if (parts.length == 1) {
                return resolveUniqueId( name, objects );
            }
            else if (parts.length == 2) {
                ContextRef p = ContextRef.parse( parts[1] );

                ObjectId uniqueId = resolveUniqueId( name, objects );
                // A hex prefix that names exactly one object takes precedence over a ref of the
                // same name.
                if (uniqueId != null) {
                    return lookupPath( new ObjectPath( uniqueId, p ), new ObjectDatabaseWrapper( objects ), repo );
                }

                StoredRef ref = refs.findRef( name );
                if (ref != null) {
                    return lookupPath( new ObjectPath( ref.getTarget(), p ), new ObjectDatabaseWrapper( objects ), repo );
                }

                return null;
            }
            else {
                return null;
            }
        }
    }

    private static @Nullable ObjectId resolveUniqueId( @NotNull String str, @NotNull ObjectDatabase objects ) throws RefException {
        byte[] raw;
        try {
            // Clearing the low bit keeps whole bytes: "abc12" parses "abc1" as two bytes. The full
            // string, odd digit included, then filters the ids that are reported.
            raw = fromHexString( str.substring( 0, str.length() & ~1 ) );
        }
        catch ( RefException x ) {
            return null;
        }

        Set<ObjectId> ids = new HashSet<>();
        objects.writeRaw( raw, id -> {
            if (id.name().startsWith( str.toLowerCase() )) ids.add( id );
        } );
        // Both no match and an ambiguous prefix give null.
        if (ids.size() != 1) return null;
        return ids.iterator().next();
    }

    private static @Nullable ObjectId lookupPath(
        @NotNull ObjectPath sp, @NotNull ObjectLookup src, @NotNull ObjectIdFactory repo
    ) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        CommitStructure commit = new CommitParser( ShallowCommits.EMPTY, Mapper.INSTANCE, repo )
            .loadCommit( sp.getObjectId(), src, false );
        // The match is case-sensitive and excludes trees, so a path that names a directory
        // resolves to null.
        Triplet result = findInTree( sp.getPath(), ContextRef.ROOT, false, false, commit.getTreeId(), new RawTreeWalker( 16, repo ), src );
        return result != null ? result.getSecond() : null;
    }

}
