package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting service that lists repositories of an account: its id, name and setup texts.
 */
public abstract class ServiceDescriptor {
  private final String id;
  private final String uiName;
  @Nullable
  private final String toolTip;
  private final ServiceOptions options;

  protected ServiceDescriptor(@NotNull String id, @NotNull String uiName, @Nullable String toolTip, @NotNull ServiceOptions options) {
    this.id = id;
    this.uiName = uiName;
    this.toolTip = toolTip;
    this.options = options;
  }

  @NotNull
  public abstract RepositoryConnector createConnector(@NotNull Executor executor, @NotNull UiContext uiContext);
}
