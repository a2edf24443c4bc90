package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves object keys.
 * 
 */
public interface KeyResolver
{
  /**
   * Returns the source of the key resolver.
   */
  public NodeHandle getSource();

  /**
   * Resolves the specified key.
   * 
   * @param repo
   *          the repository to act on
   * @param key
   *          the key to resolve, may be null
   *          
   * @return
   *          the resolved key, or null
   */
  @Nullable
  public ObjectKey resolve(@NotNull GitRepository repo, @Nullable ObjectKey key) throws IOException, RequestCancelledException;
}
