package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Content with a byte length. Implementations may have to read the whole stream to compute it.
 */
interface ContentSource extends StreamMapper {
  long length() throws IOException, GitException;

  /** What provides the content to the commands of a text view: the source itself. */
  @NotNull
  default ContentSource getProvider() {
    return this;
  }
}
