/*
 * Turns reflog records into ReflogEntry objects appended to a caller-owned list. The shared flag
 * is set as soon as any file is visited, even one with no records.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReflogVisitor implements ReftableLogVisitor {
  final BooleanFlag flag;
  final List entries;

  ReflogVisitor(PackedRefsParser parser, BooleanFlag flag, List entries) {
    this.flag = flag;
    this.entries = entries;
  }

  @Override
  public void visitFile(long index, @NotNull String name, @NotNull Path path) {
    flag.set(true);
  }

  @Override
  public void visitRefValue(long index, @NotNull String refName, @Nullable ObjectId lastObjectId, @Nullable ObjectId objectId, @NotNull String name, @NotNull String email, long timestampSeconds, int timeZoneOffset, @NotNull String message, @NotNull Path path) {
    // Every trailing newline is stripped, so "commit: x\n\n" is stored as "commit: x".
    while (message.endsWith("\n")) {
      message = message.substring(0, message.length() - 1);
    }
    // The new id goes before the old one, and seconds become milliseconds: 1700000000 gives
    // 1700000000000.
    this.entries.add(new ReflogEntry(objectId, lastObjectId, message, timestampSeconds * 1000L));
  }
}
