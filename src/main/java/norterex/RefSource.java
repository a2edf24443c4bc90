package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of one row of the graph as the refs column draws them.
 */
public interface RefSource {
    /** The drawers of the refs, from the x position on. */
    @NotNull
    List buildDrawers(int x);

    @NotNull
    RowFactoryApi newDrawer();

    /** The row the refs belong to. */
    GraphRow getRepository();

    /** The commit of the row. */
    Object getCommit();
}
