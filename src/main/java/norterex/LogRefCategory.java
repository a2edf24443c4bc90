/*
 * Fixed set of named log anchor categories, each identified by a URI, used as header and satellite
 * groups when LogRootManager builds its anchor map. Equality, hashing and toString all go through
 * the URI alone. A flag marks categories whose roots are stored with the secondary (stash) filter.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class LogRefCategory implements Anchor {
    /**
     * Of the predefined categories only STASHES carries the stash flag; LogRootManager compares
     * against these instances by identity, so each must stay a single shared instance.
     */
    public static final LogRefCategory COMMITS = new LogRefCategory( "Commits", "commits://", false );
    public static final LogRefCategory FEATURES = new LogRefCategory( "Features", "flow-features://", false );
    public static final LogRefCategory HOTFIXES = new LogRefCategory( "Hotfixes", "flow-hotfixes://", false );
    public static final LogRefCategory RELEASES = new LogRefCategory( "Releases", "flow-releases://", false );
    public static final LogRefCategory SUPPORTS = new LogRefCategory( "Supports", "flow-supports://", false );
    public static final LogRefCategory LOCAL_BRANCHES = new LogRefCategory( "Local Branches", "local-branches://", false );
    public static final LogRefCategory RECYCLABLE_COMMITS = new LogRefCategory( "Recyclable Commits", "lost-heads://", false );
    public static final LogRefCategory META_REFS = new LogRefCategory( "Meta Refs", "meta-refs://", false );
    public static final LogRefCategory OTHER_REFS = new LogRefCategory( "Other Refs", "others://", false );
    public static final LogRefCategory STASHES = new LogRefCategory( "Stashes", "stashes://", true );
    public static final LogRefCategory SUBTREES = new LogRefCategory( "Subtrees", "subtrees://", false );
    public static final LogRefCategory LOCAL_TAGS = new LogRefCategory( "Local Tags", "local-tags://", false );

    private final String name;
    private final String uri;
    private final boolean stashCategory;

    /**
     * Equal URIs give equal categories but not the same instance, so a created category with a
     * predefined URI passes equals yet fails the identity checks in applyRootsToSettings.
     */
    public static LogRefCategory create( @NotNull final String name, @NotNull final String uri, boolean isStashCategory )
    {
        return new LogRefCategory( name, uri, isStashCategory );
    }

    private LogRefCategory( @NotNull final String name, @NotNull final String uri, boolean isStashCategory )
    {
        this.name = name;
        this.uri = uri;
        this.stashCategory = isStashCategory;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getUri() {
        return this.uri;
    }

    @Override
    public final String toString() {
        return getUri();
    }

    @Override
    public final int hashCode() {
        return uri.hashCode();
    }

    /**
     * Name and stash flag are ignored: two categories with the same URI are equal even if their
     * names differ. Because getClass is compared, a subclass instance never equals a base
     * instance.
     */
    @Override
    public final boolean equals( final Object obj ) {
        if( obj == null || obj.getClass() != getClass() ) {
            return false;
        }

        final LogRefCategory ref = (LogRefCategory)obj;
        return Objects.equals( uri, ref.uri );
    }

    public boolean isStashCategory()
    {
        return stashCategory;
    }
}
