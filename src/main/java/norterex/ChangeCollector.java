/*
 * Sorts a caller-chosen set of paths into the caller's ignored and included lists as a visitor
 * walks file changes and submodule entries. Each visit first removes the path from a private set
 * of still-wanted paths, so a path is classified at most once and unrequested or repeated paths
 * are skipped.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ChangeCollector extends AbstractVisitor {
    public ChangeCollector(final Collection pathsToLookFor, final List ignored, final List included) {
        super(CancelToken.NONE);
        // Copied into a new set so removals leave the caller's collection alone; both lists are
        // filled in place.
        this.remaining = new HashSet(pathsToLookFor);
        this.ignored = ignored;
        this.included = included;
    }

    @Override
    public void visitFile(final @NotNull ChangeEvent item) {
        final ContextRef path = item.getPath();
        if (!this.remaining.remove(path)) {
            return;
        }
        final Entry entry = item.getEntry();
        final SubmoduleState state = entry != null ? entry.getState() : null;
        final FileState type = item.getDelta().getType();
        // A clean entry with no file change lands in neither list, yet its path stays consumed.
        if (state == SubmoduleState.CLEAN && type == FileState.NONE) {
            return;
        }
        if (state == SubmoduleState.ADDED) {
            this.included.add(path);
        } else if (FileState.isIgnorable(type)) {
            this.ignored.add(path);
        }
    }

    @Override
    public void visitSubmodule(final @NotNull TreeEntry item) {
        final ContextRef path = item.getPath();
        if (!this.remaining.remove(path)) {
            return;
        }
        if (!EntryType.isRelevant(item.getEntryType(), true)) {
            this.ignored.add(path);
        }
    }

    private final Set remaining;
    private final List ignored;
    private final List included;
}
