/*
 * Wraps another checker: checkTrees is passed on to the wrapped checker, while the flagged and
 * strict checks ignore it and only test that every object exists in the repository, whatever
 * ignoreNonTrees says. toString shows the wrapped checker inside "no trees (...)".
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoTreesChecker implements ObjectSetChecker {
    final ObjectSetChecker inner;

    NoTreesChecker(ObjectSetChecker inner) {
        this.inner = inner;
    }

    @Override
    public boolean checkTrees(@NotNull Set objects, @NotNull Repository2 repository) throws GitException {
        return this.inner.checkTrees(objects, repository);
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
        return "no trees (" + this.inner + ")";
    }
}
