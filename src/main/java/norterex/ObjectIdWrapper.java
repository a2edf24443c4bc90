/*
 * Adapts an ObjectId to NamedObject: getName gives the full hex name, while getShortName and name
 * both give the abbreviated form. Equality and hash code follow the wrapped ID, and equals matches
 * only other ObjectIdWrapper instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper arround ObjectId to return full-id via getName().
 */
public final class ObjectIdWrapper implements NamedObject {
  /**
   * Null in gives null out, so an optional ID can be passed straight through.
   */
  @Nullable
  public static NamedRef wrap(@Nullable ObjectId objectId) {
    return objectId != null ? new ObjectIdWrapper(objectId) : null;
  }

  private final ObjectId id;

  public ObjectIdWrapper(@NotNull ObjectId id) {
    this.id = id;
  }

  @Override
  @NotNull
  public String getName() {
    final String name = id.name();
    return name;
  }

  @Override
  @NotNull
  public String getShortName() {
    final String ret = ObjectIdFactory.abbreviate(id);
    return ret;
  }

  @Override
  public String toString() {
    return id.toString();
  }

  @Override
  @NotNull
  public String name() {
    final String ret = ObjectIdFactory.abbreviate(id);
    return ret;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) {
      return false;
    }
    return id.equals(((ObjectIdWrapper) o).id);
  }
  
  public ObjectId getObjectId() {
    return id;
  }
}
