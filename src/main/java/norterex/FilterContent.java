package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a working tree file as the long-running filter process cleans it, i.e. as Git would store it.
 */
class FilterContent implements ContentSource {
  private final FilterProcess filter;
  private final ContextRef contextRef;
  private final Path path;

  FilterContent(@NotNull FilterProcess filter, @NotNull ContextRef contextRef, @NotNull Path path) {
    this.filter = filter;
    this.contextRef = contextRef;
    this.path = path;
  }

  @Override
  public long length() throws GitException {
    return clean().length;
  }

  @Override
  public Object apply(@NotNull ConsumeFunction consumer) throws GitException {
    return consumer.consume(new ByteArrayInputStream(clean()));
  }

  @NotNull
  private byte[] clean() throws FilterException {
    synchronized (filter) {
      if (filter.process == null) {
        throw filter.failure("the filter process has been closed");
      }
      try (InputStream input = Files.newInputStream(path)) {
        filter.writeLine("command=clean");
        filter.writeLine("pathname=" + contextRef.getPath());
        filter.writeFlush();
        filter.writeStream(input);
        filter.writeFlush();
        filter.readStatus(true);
        final byte[] content = filter.readAllPackets();
        // an empty status list keeps the status sent before the content
        filter.readStatus(false);
        return content;
      } catch (IOException e) {
        throw filter.failure(e.getMessage());
      }
    }
  }
}
