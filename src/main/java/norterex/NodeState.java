package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the value of a diff tree.
 * 
 */
public class NodeState
{
  /**
   * Shared by all instances and read in the constructor, so a changed value affects only states
   * created afterwards.
   */
  private static final BooleanProperty honorEncodingProp = new ChangesEncodingProperty();

  @Nullable
  private final StreamMapper leftSource;

  @Nullable
  private final StreamMapper rightSource;

  public final IoStreamHandler leftWrapper;

  public final IoStreamHandler rightWrapper;

  public final boolean epsilonLeft;

  public final boolean epsilonRight;

  public final boolean forceReload;

  public final boolean honorWorkingTreeEncoding;

  @NotNull
  public final CatFileService repository;

  public final TreeRef leftPath;

  public final TreeRef rightPath;

  boolean accessed;

  /**
   * Creates a new tree value.
   * 
   * @param left
   *          the left source
   * @param right
   *          the right source
   * @param context
   *          the session
   */
  public NodeState(@Nullable StreamMapper left, @Nullable StreamMapper right, boolean epsilon1, boolean epsilon2, boolean forceReload,
      boolean epsilon3, @NotNull CatFileService context)
  {
    // Takes the encoding flag from the property; the package-private constructor lets it be set
    // directly.
    this(left, right, epsilon1, epsilon2, forceReload, honorEncodingProp.getValue(), epsilon3, context);
  }

  /**
   * Creates a new tree value.
   * 
   * @param left
   *          the left source
   * @param right
   *          the right source
   * @param honorWorkingTreeEncoding
   *          if the configured working tree encoding should be used when staging
   * @param context
   *          the session
   */
  NodeState(@Nullable StreamMapper left, @Nullable StreamMapper right, boolean epsilon1, boolean epsilon2, boolean forceReload,
      boolean honorWorkingTreeEncoding, boolean epsilon3, @NotNull CatFileService context)
  {
    this.leftSource = left;
    this.rightSource = right;
    // `epsilon3` decides for both sides whether the view settings are skipped.
    this.leftWrapper = wrapSource(left, epsilon3);
    this.rightWrapper = wrapSource(right, epsilon3);
    this.epsilonLeft = epsilon1;
    this.epsilonRight = epsilon2;
    this.forceReload = forceReload;
    this.honorWorkingTreeEncoding = honorWorkingTreeEncoding;
    this.repository = context;

    // Only GitlinkSource sides have a tree path; every other side, or a null source, gets null.
    this.leftPath = pathOf(this.leftSource);
    this.rightPath = pathOf(this.rightSource);
  }

  /**
   * Returns true if one of the sources is a gitlink.
   */
  public boolean isGitlinkChange()
  {
    // Valid only after one of the wrappers has been read, because only StateTrackingSource.read
    // sets `accessed`.
    Assertions.ensure(this.accessed);
    return isGitlinkSource(this.leftSource) || isGitlinkSource(this.rightSource);
  }

  @Nullable
  private IoStreamHandler wrapSource(@Nullable StreamMapper source, boolean epsilon)
  {
    if (source == null)
    {
      return null;
    }

    final IoStreamHandler raw = StreamMapper.toHandler(source);
    // When settings are applied, they must give a handler; a null result fails the check.
    final IoStreamHandler prepared = epsilon ? raw : Assertions.ensureNotNull(ChangesViewModel.applySettings(raw));
    // Every side is wrapped so that reading it marks this state as accessed.
    return new StateTrackingSource(this, prepared);
  }

  private static boolean isGitlinkSource(@Nullable StreamMapper source)
  {
    return source == null
        ? false
        : source instanceof GitlinkSource ? ((GitlinkSource) source).isGitlink() : false;
  }

  @Nullable
  private static TreeRef pathOf(@Nullable StreamMapper source)
  {
    return source instanceof GitlinkSource ? ((GitlinkSource) source).getTreeRef() : null;
  }
}
