package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the configured tools of a window: one command per tool, made by the subclass; reloading makes them
 * anew after the configuration has changed.
 */
abstract class ToolsHandler {
  @NotNull
  private final Supplier<List<?>> items;
  @Nullable
  private List<Command> commands;

  protected ToolsHandler(@NotNull ToolsRunner runner) {
    this.items = () -> new ArrayList<>(runner.getTools());
  }

  protected ToolsHandler(@NotNull ToolsSettings settings) {
    this.items = () -> new ArrayList<>(settings.getTools());
  }

  /** The command of a tool of the register, null to leave it out. */
  @Nullable
  protected Command createItem(@NotNull ToolsItem item) {
    return null;
  }

  /** The command of a configured tool view, null to leave it out. */
  @Nullable
  protected Command createViewFor(@NotNull ToolConfig config) {
    return null;
  }

  /** Brings the command of a tool up to date. */
  protected void applyItem(@NotNull Command item) {
  }

  /** Lets go of the command of a tool that is replaced. */
  protected void updateViewEntry(@NotNull Command view) {
  }

  @NotNull
  public synchronized List<Command> getCommands() {
    if (commands == null) {
      commands = createCommands();
    }
    return new ArrayList<>(commands);
  }

  /** Brings the commands of the tools up to date. */
  public void refresh() {
    for (Command command : getCommands()) {
      applyItem(command);
    }
  }

  /** Makes the commands anew from the current configuration. */
  public void reload() {
    final List<Command> old;
    synchronized (this) {
      old = commands;
      commands = null;
    }
    if (old != null) {
      for (Command command : old) {
        updateViewEntry(command);
      }
    }
    getCommands();
  }

  public void update() {
    reload();
  }

  @NotNull
  private List<Command> createCommands() {
    final List<Command> result = new ArrayList<>();
    for (Object item : items.get()) {
      final Command command = item instanceof ToolsItem tool ? createItem(tool)
          : item instanceof ToolConfig config ? createViewFor(config) : null;
      if (command != null) {
        result.add(command);
      }
    }
    return result;
  }
}
