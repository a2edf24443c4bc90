/*
 * Debug sink for protocol tracing. Each write becomes one log line prefixed with the tag, where
 * bytes below space are escaped as a backslash and a number.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogOutputStream extends OutputStream {
  private final String tag;

  public LogOutputStream(String tag) {
    this.tag = tag;
  }

  @Override
  public void write(int b) {
    FilterProcess.LOG.debug(tag + ": '" + escape(new byte[]{(byte) b}, 0, 1) + "'");
  }

  @Override
  public void write(@NotNull byte[] b, int off, int len) {
    FilterProcess.LOG.debug(tag + ": '" + escape(b, off, len) + "'");
  }

  private static String escape(@Nullable byte[] bytes, int offset, int length) {
    if (bytes == null) {
      return "";
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < length; ++i) {
      int value = bytes[offset + i];
      // Bytes are signed, so values 0x80 and above are negative here and also take the escape
      // branch.
      if (value >= ' ') {
        result.append((char) value);
      } else {
        result.append("\\");
        result.append(value < 0 ? 0xff - value : value);
      }
    }
    return result.toString();
  }
}
