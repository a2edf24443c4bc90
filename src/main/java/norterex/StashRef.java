/*
 * Anchor for one stash, built from a NamedRevision: its URI combines the stash object id with the
 * full description, and its name is a short quoted form of that description. Equality and hashing
 * use the object id alone.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class StashRef implements Anchor
{
  private final ObjectId repo;
  private final String description;
  private final String shortDescription;

  public static StashRef fromStash( @NotNull final NamedRevision stash )
  {
    return new StashRef( stash.getObjectId(), stash.getTarget().getText() );
  }

  private StashRef( @NotNull final ObjectId repo, @NotNull final String description )
  {
    this.repo = repo;
    this.description = description;
    this.shortDescription = shortenMessage( description );
  }

  @Override
  public String getName()
  {
    return shortDescription;
  }

  @Override
  public String getUri()
  {
    return "stash://" + repo.name() + ":" + description;
  }

  @Override
  public String toString()
  {
    return getUri();
  }

  /**
   * Two stashes with the same id but different descriptions are equal yet have different URIs.
   */
  @Override
  public int hashCode()
  {
    return repo.hashCode();
  }

  @Override
  public boolean equals( final Object obj )
  {
    if( obj == null || obj.getClass() != getClass() )
    {
      return false;
    }

    final StashRef ref = (StashRef)obj;
    return Objects.equals( repo, ref.repo );
  }

  /**
   * Keeps the text after the first ": ", e.g. "WIP on main: fix" gives fix, then abbreviates it to
   * 20 and wraps it in quotes.
   */
  private String shortenMessage( @NotNull String message )
  {
    int messageIndex = message.indexOf( ": " );
    if( messageIndex < 0 )
    {
      return "\"" + StringUtil.abbreviate( message, 20 ) + "\"";
    }
    else
    {
      return "\""
          + StringUtil.abbreviate( message.substring( messageIndex + 2 ), 20 ) + "\"";
    }
  }

}
