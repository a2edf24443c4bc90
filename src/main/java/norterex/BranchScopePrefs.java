package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The stored branch scope of the log: the branches picked by the user and whether only the branch of HEAD is shown.
 */
public final class BranchScopePrefs {
    private static final String SELECTED_KEY = "branchScope.selected";

    @NotNull
    private final SettingsStore store;
    @NotNull
    private final BooleanSetting currentOnly;

    public BranchScopePrefs(@NotNull SettingsStore store) {
        this.store = store;
        this.currentOnly = new BooleanSetting("branchScope.currentOnly", false, store);
    }

    public boolean isCurrentOnly() {
        return currentOnly.get();
    }

    public void setCurrentOnly(boolean value) {
        currentOnly.set(value);
    }

    @NotNull
    public Set<Branch> getSelected() {
        final Set<Branch> branches = new LinkedHashSet<>();
        for (Object name : SettingsHelper.getStringList(SELECTED_KEY, List.of(), store)) {
            branches.add(Branch.of((String) name));
        }
        return branches;
    }
}
