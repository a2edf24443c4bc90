/*
 * Compares branches by full name without regard to case, so "alpha" comes before "Beta"; BY_NAME
 * is the same single INSTANCE.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders branches by their full name, case-insensitively first.
 */
public final class BranchOrder implements Comparator<Branch> {
    public static final BranchOrder INSTANCE = new BranchOrder();
    public static final BranchOrder BY_NAME = INSTANCE;

    private BranchOrder() {
    }

    @Override
    public int compare(@NotNull Branch a, @NotNull Branch b) {
        // When two names are equal apart from case, case-sensitive order decides, so "Main" comes
        // before "main" and they never compare equal.
        final int result = a.getName().compareToIgnoreCase(b.getName());
        return result != 0 ? result : a.getName().compareTo(b.getName());
    }
}
