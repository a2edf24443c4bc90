/*
 * Contract for checking a set of objects against a repository, with a plain, a flagged and a
 * strict check, plus helpers to wrap a checker and to test presence.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ObjectSetChecker {
    boolean checkTrees(@NotNull Set objects, @NotNull Repository2 repository) throws GitException;

    boolean checkTreesFlagged(@NotNull Set objects, boolean ignoreNonTrees, @NotNull Repository2 repository) throws GitException;

    boolean checkTreesStrict(@NotNull Set objects, @NotNull Repository2 repository) throws GitException;

    static ObjectSetChecker wrapWithNoTrees(@NotNull ObjectSetChecker checker) {
        return new NoTreesChecker(checker);
    }

    /**
     * Returns true once the iterator runs out and false at the first id the repository lacks under
     * a null type; an empty set is true.
     */
    static boolean allPresent(@NotNull Set objects, @NotNull Repository2 repository) throws RefException {
        Iterator it = objects.iterator();

        ObjectId id;
        do {
            if (!it.hasNext()) {
                return true;
            }

            id = (ObjectId)it.next();
        } while(repository.hasObjectOfType(id, (GitObjectType) null));

        return false;
    }

    ObjectSetChecker NONE = new NoneObjectSetChecker();
}
