package norterex;

import org.jetbrains.annotations.NotNull;

final class ProcessCommands {
  private ProcessCommands() {
  }

  /** Sets the program and its arguments that the builder starts. */
  static void setCommand(@NotNull String[] command, @NotNull ProcessBuilder builder) {
    Assertions.check(command.length > 0);
    builder.command(command);
  }
}
