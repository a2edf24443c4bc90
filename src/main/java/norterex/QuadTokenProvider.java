/*
 * Holds four non-null tokens and lists them in constructor order, first to fourth, as an
 * unmodifiable four-element list.
 */
package norterex;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class QuadTokenProvider implements ValueProvider
{
  final Token first;
  final Token second;
  final Token third;
  final Token fourth;

  public QuadTokenProvider (@NotNull Token first, @NotNull Token second, @NotNull Token third, @NotNull Token fourth)
  {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @Override
  public List values ()
  {
    return Stream.of(first,second,third, fourth).toList();
  }
}
