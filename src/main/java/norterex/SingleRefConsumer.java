/*
 * Reports a symbolic ref with the expected name to a RefConsumer as a Branch built from its target
 * name; object refs are ignored.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleRefConsumer implements RefEntryListener {
  final String expectedName;
  final RefConsumer consumer;

  SingleRefConsumer(PackedRefsParser parser, String expectedName, RefConsumer refConsumer) {
    this.expectedName = expectedName;
    this.consumer = refConsumer;
  }

  /**
   * An object ref names no branch target, so nothing is reported.
   */
  @Override
  public void putRef(@NotNull String name, @NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull Path path) {
  }

  @Override
  public void putSymRef(@NotNull String name, @NotNull String targetName, @NotNull Path path) {
    // Any other symbolic name fails here, before the consumer is called.
    Assertions.assertTrue(name.equals(expectedName));
    this.consumer.accept(Branch.create(targetName));
  }
}
