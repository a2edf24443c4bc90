/*
 * Holds left and right ref locations plus three context refs, and builds target Locations by
 * naming a child of a context ref and placing it at the right ref. All three map methods use
 * rightRef as the base, so they need it set; DEFAULT has neither ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefMapping {

  public static RefMapping DEFAULT = new RefMapping(null, null, ContextRef.EMPTY, ContextRef.EMPTY, ContextRef.EMPTY);

  @Nullable
  private final Location leftRef;
  @Nullable
  private final Location rightRef;
  @NotNull
  private final ContextRef leftMapper;
  @NotNull
  private final ContextRef rightMapper;
  @NotNull
  private final ContextRef otherMapper;

  public RefMapping(@Nullable Location leftRef, @Nullable Location rightRef, @NotNull ContextRef leftMapper, @NotNull ContextRef rightMapper, @NotNull ContextRef otherMapper) {
    this.leftRef = leftRef;
    this.rightRef = rightRef;
    this.leftMapper = leftMapper;
    this.rightMapper = rightMapper;
    this.otherMapper = otherMapper;
  }

  @Nullable
  public Location getLeftRef() {
    return leftRef;
  }

  @Nullable
  public Location getRightRef() {
    return rightRef;
  }

  public Location mapLeft(ObjectId oid) {
    // Uses the full object id name as the child name under leftMapper.
    return Location.withPath(Assertions.nonNull(rightRef), leftMapper.child(oid.name()));
  }

  public Location mapRight(Branch branch) {
    return Location.withPath(Assertions.nonNull(rightRef), rightMapper.child(branch.getLocalName()));
  }

  /**
   * Branches are named by local name and ObjectIdWrapper by its name; any other NamedRef throws
   * GitRuntimeException. The otherMapper child is put under the given resolver before being placed
   * at rightRef.
   */
  public Location mapWith(NamedRef namedRef, ContextRef resolver) {
    final String name;
    if (namedRef instanceof Branch) {
      name = ((Branch)namedRef).getLocalName();
    }
    else if (namedRef instanceof ObjectIdWrapper) {
      name = ((ObjectIdWrapper)namedRef).getName();
    }
    else {
      throw new GitRuntimeException();
    }
    return Location.withPath(Assertions.nonNull(rightRef), otherMapper.child(name).under(resolver));
  }
}
