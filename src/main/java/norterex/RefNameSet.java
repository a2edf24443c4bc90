/*
 * Collects the distinct branches behind a list of badge renderers: duplicates collapse in a set
 * before NoteRefs.toList builds the result.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class RefNameSet {
    private final List<BadgeRenderer> refs;

    public RefNameSet(@NotNull List<BadgeRenderer> refs) {
        this.refs = refs;
    }

    @NotNull
    public List<Branch> getNames() {
        return NoteRefs.toList(this.refs.stream().map(ref -> ref.getBranch()).collect(Collectors.toSet()));
    }
}
