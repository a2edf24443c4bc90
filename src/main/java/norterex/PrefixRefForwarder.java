/*
 * Forwards each parsed entry, plain or symbolic, to one RefProcessor after asserting that its name
 * starts with the expected prefix. A RefException raised while processing is rethrown wrapped in
 * an IOException, the type these listener methods declare, so callers must look at its cause for
 * the original error.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PrefixRefForwarder implements RefEntryListener {
  final String prefix;
  final RefProcessor processor;

  PrefixRefForwarder(PackedRefsParser parser, String prefix, RefProcessor processor) {
    this.prefix = prefix;
    this.processor = processor;
  }

  @Override
  public void putRef(@NotNull String name, @NotNull ObjectId objectId, @Nullable ObjectId peeledId, @NotNull Path path) throws IOException {
    // A name outside the prefix fails here, before anything reaches the processor.
    Assertions.assertTrue(name.startsWith(prefix));
    try {
      processor.processRef(ObjectRef.create(name, objectId, peeledId));
    } catch (RefException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void putSymRef(@NotNull String name, @NotNull String targetName, @NotNull Path path) throws IOException {
    Assertions.assertTrue(name.startsWith(prefix));
    try {
      processor.processRef(new SymbolicRef(name, targetName));
    } catch (RefException e) {
      throw new IOException(e);
    }
  }
}
