/*
 * Keeps an ordered, growable list of path names that starts with a root name. The root is also
 * held on its own, so getRoot still returns it after other names are put ahead of it. copy gives
 * the new instance its own list, so later changes to either instance stay separate.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static java.util.Arrays.asList;
import static java.util.Collections.unmodifiableList;

public final class PathList {

    private final List parts;
    private final String root;

    public static @NotNull PathList of( String root, String... tail ) {
        PathList result = new PathList( root );
        // Tail names follow the root, so of("a", "b") holds [a, b].
        result.parts.addAll( asList( tail ) );
        return result;
    }

    public PathList( @NotNull String root ) {
        this.root = root;
        parts = new ArrayList<>();
        parts.add( root );
    }

    private PathList( List parts, String root ) {
        this.parts = parts;
        this.root = root;
    }

    /**
     * These names go in before the root as well, so the root stops being the first part.
     */
    public void prependAll( String... names ) {
        parts.addAll( 0, asList( names ) );
    }

    public void add( @NotNull final String name ) {
        parts.add( name );
    }

    public void addAll( @NotNull final List parts ) {
        this.parts.addAll( parts );
    }

    public @NotNull String getRoot() {return root;}
    public @NotNull List getParts() {return unmodifiableList( parts );}
    public PathList copy() {return new PathList( new ArrayList( parts ), root );}

}
