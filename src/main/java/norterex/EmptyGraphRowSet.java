/*
 * GraphModel with no content, which GraphPanel.onLayout installs until rows are prepared. Every
 * count is 0, getItem returns null for any index, and getLinks returns an empty immutable set. The
 * parent argument is ignored.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyGraphRowSet
implements GraphModel {
    EmptyGraphRowSet(GraphPanel parent) {
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getLaneCount() {
        return 0;
    }

    @Override
    public int getMaxLane() {
        return 0;
    }

    @Override
    @Nullable
    public Linkable getItem(int index) {
        return null;
    }

    @Override
    @NotNull
    public Set getLinks() {
        // Set.of() never returns null, so the check below never throws.
        Set set = Set.of();
        if (set == null) {
            EmptyGraphRowSet.reportNull(0);
        }
        return set;
    }

    private static /* synthetic */ void reportNull(int n) {
        String string = String.format("@NotNull method must not return null", new Object[0]);
        throw new IllegalStateException(string);
    }
}
