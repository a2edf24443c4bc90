/*
 * Immutable bundle of a change list, diff settings, and whitespace and compact options that a
 * changes view uses.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The settings a changes view shows its diff with.
 */
final class ViewState {
  @NotNull
  final List changeList;
  @NotNull
  final DiffSettings settings;
  @NotNull
  final WhitespaceMode whitespaceMode;
  /**
   * Kept beside whitespaceMode as a separate flag; the class does not relate the two.
   */
  final boolean ignoreWhitespace;
  @NotNull
  final CompactSettings compactSettings;
  final boolean checkCompact;

  ViewState(@NotNull List changeList, @NotNull DiffSettings settings, @NotNull WhitespaceMode whitespaceMode, boolean ignoreWhitespace,
            @NotNull CompactSettings compactSettings, boolean checkCompact) {
    this.changeList = changeList;
    this.settings = settings;
    this.whitespaceMode = whitespaceMode;
    this.ignoreWhitespace = ignoreWhitespace;
    this.compactSettings = compactSettings;
    this.checkCompact = checkCompact;
  }

  @Override
  public String toString() {
    // Joins every field as name=value pairs separated by semicolons, e.g.
    // "changeList=[a];settings=...", relying on each field's own toString.
    return "changeList=" + changeList + ";settings=" + settings + ";whitespaceMode=" + whitespaceMode + ";ignoreWhitespace=" + ignoreWhitespace
           + ";compactSettings=" + compactSettings + ";checkCompact=" + checkCompact;
  }
}
