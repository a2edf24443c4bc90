/*
 * Wraps a stream handler so each read marks its owning NodeState accessed, as isGitlinkChange
 * asserts.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class StateTrackingSource implements IoStreamHandler
{
  final IoStreamHandler inner;

  final NodeState owner;

  StateTrackingSource(NodeState owner, IoStreamHandler inner)
  {
    this.owner = owner;
    this.inner = inner;
  }

  @Override
  public Object read(@NotNull IoStreamFunction reader) throws IOException
  {
    // Set before delegating, so a failing read still counts.
    this.owner.accessed = true;
    return this.inner.read(reader);
  }
}
