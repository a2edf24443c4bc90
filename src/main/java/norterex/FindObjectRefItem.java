/*
 * Search result for a branch or tag, labelled "Tag <name>" or "Branch <name>". Activating it
 * passes the ref to the provider's applyCommit, which asks whether to check it out or open it.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/*package*/ final class FindObjectRefItem implements FindObjectItem {
    private final String label;
    private final Branch ref;
    private final NodeHandle target;

    /*package*/ FindObjectRefItem(@NotNull Branch ref, @NotNull NodeHandle target) {
        StringBuilder s = new StringBuilder();
        s.append(ref.isTag() ? "Tag" : "Branch");
        s.append(" ");
        s.append(ref.name());

        this.label = s.toString();
        this.ref = ref;
        this.target = target;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, ref, target.getInfo().getKey());
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality, as in FindObjectCommitItem, so two items for the same ref are not
        // equal.
        return obj == this;
    }

    @Override
    public void visitHead(@NotNull TextBuilder headBuilder) {
        headBuilder.append(label);
    }

    @Override
    public void visitRemote(@NotNull FindObjectBase dialog) {
        ((FindObjectProvider) dialog).applyCommit(ref, target);
    }
}
