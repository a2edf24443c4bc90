package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files of a working tree as the scanner found them, before they were matched against the index.
 */
final class RawFileList {
  @NotNull
  private final List<WorkingTreeFile> files;

  RawFileList(@NotNull List<WorkingTreeFile> files) {
    // Copied into an immutable list, so later changes to the caller's list do not show here; null
    // elements are rejected.
    this.files = List.copyOf(files);
  }

  @NotNull
  static List<WorkingTreeFile> listOf(@Nullable RawFileList list) {
    // A missing list stands for no files.
    return list != null ? list.files : List.of();
  }
}
