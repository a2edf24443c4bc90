/*
 * Checker that fetches nothing: each of its three checks only reports whether every given object
 * already exists in the repository, so an empty set yields true and ignoreNonTrees has no effect.
 * ObjectSetChecker.NONE holds one shared instance.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoneObjectSetChecker implements ObjectSetChecker {
    @Override
    public boolean checkTrees(@NotNull Set objects, @NotNull Repository2 repository) throws RefException {
        return ObjectSetChecker.allPresent(objects, repository);
    }

    @Override
    public boolean checkTreesFlagged(@NotNull Set objects, boolean ignoreNonTrees, @NotNull Repository2 repository) throws RefException {
        return ObjectSetChecker.allPresent(objects, repository);
    }

    @Override
    public boolean checkTreesStrict(@NotNull Set objects, @NotNull Repository2 repository) throws RefException {
        return ObjectSetChecker.allPresent(objects, repository);
    }

    @Override
    public String toString() {
        return "none";
    }
}
