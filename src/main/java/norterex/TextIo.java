/*
 * Wraps a byte stream in a buffered reader that decodes it as UTF-8, whatever the platform's
 * default charset is.
 */
package norterex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Readers for text streams.
 */
public final class TextIo {
  private TextIo() {
  }

  @NotNull
  public static BufferedReader utf8Reader(@NotNull InputStream stream) {
    return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
  }
}
