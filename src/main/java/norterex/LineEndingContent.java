package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * View of the delegate with each CRLF pair turned into LF, for both length and content.
 */
class LineEndingContent implements ContentSource {
  private final ContentSource delegate;

  /**
   * Wraps the stream so that CRLF line endings are converted to LF.
   */
  public static InputStream readBytes(@NotNull InputStream input) {
    return new LineEndingFilterStream(input, new byte[] {0x0D, 0x0A}, new byte[] {0x0A});
  }

  public LineEndingContent(ContentSource delegate) {
    this.delegate = delegate;
  }

  /**
   * The length counts the converted stream, so it costs a full read: "a\r\nb" gives 3, not 4.
   */
  @Override
  public long length() throws GitException {
    // Normal line-ending conversion may actually reduce the number of bytes:
    return (long)this.delegate.apply(input -> StreamMapper.readLong(readBytes(input)));
  }

  @Override
  public Object apply(@NotNull ConsumeFunction consumer) throws GitException {
    // Call it with the wrapped input that performs the line ending conversion:
    return this.delegate.apply(input -> consumer.consume(readBytes(input)));
  }
}
