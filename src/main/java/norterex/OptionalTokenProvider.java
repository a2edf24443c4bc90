/*
 * Wraps one token that may be null. values returns a one-element unmodifiable list, which holds
 * null when no token was given.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

public class OptionalTokenProvider implements ValueProvider
{
  final Token token;

  public OptionalTokenProvider (@Nullable Token token)
  {
    this.token = token;
  }

  @Override
  public List values()
  {
    return Stream.of(token).toList();
  }
}
