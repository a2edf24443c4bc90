package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The kinds of selection a tool is offered for, by their names (see {@link ToolKind#getName()}).
 */
public final class ScopeGroup {
    public static final ScopeGroup NONE = new ScopeGroup(Collections.emptySet());

    @NotNull
    private final Set<String> types;

    public ScopeGroup(@NotNull Set<String> types) {
        this.types = Collections.unmodifiableSet(new LinkedHashSet<>(types));
    }

    @NotNull
    public Set<String> getTypes() {
        return types;
    }

    public boolean contains(@NotNull ToolKind kind) {
        return types.contains(kind.getName());
    }
}
