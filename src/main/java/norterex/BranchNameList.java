/*
 * A concrete BranchNameSupport over a branch list and current branch fixed at construction.
 * fromRepo builds one, and every name check reads these two fields.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchNameList extends BranchNameSupport {
    final List branches;

    final Branch head;

    BranchNameList(List branches, Branch h) {
        this.branches = branches;
        this.head = h;
    }

    @NotNull
    @Override
    protected Collection getBranches() {
        return this.branches;
    }

    @Nullable
    @Override
    protected Branch getCurrent() {
        return this.head;
    }
}
