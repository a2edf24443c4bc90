/*
 * Serves an in-memory byte array as content: length is the array length, and each apply gives the
 * consumer a fresh stream from its start.
 */
package norterex;

import java.io.ByteArrayInputStream;

import org.jetbrains.annotations.NotNull;

class ByteArrayContent implements ContentSource {
  final byte[] bytes;

  ByteArrayContent(byte[] bytes) {
    this.bytes = bytes;
  }

  @Override
  public long length() {
    return this.bytes.length;
  }

  @Override
  public Object apply(@NotNull ConsumeFunction consumer) throws GitException {
    return consumer.consume(new ByteArrayInputStream(this.bytes));
  }
}
