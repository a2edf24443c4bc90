package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is told about each row the commit graph engine has laid out; returns true to stop the build.
 */
public interface GraphListener {
    boolean onRow(int row, @NotNull CacheWalker walker, @NotNull CommitGraphEngine engine) throws GitException;
}
