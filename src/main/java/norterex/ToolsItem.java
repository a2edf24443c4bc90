package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tool of the main window's tool register.
 */
public interface ToolsItem extends RepositoryScope, ToolConfig {
    @NotNull
    @Override
    ScopeGroup getKinds();
}
