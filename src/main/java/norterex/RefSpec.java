/*
 * Models a refspec: an optional source and destination pattern plus a force flag. It is parsed
 * from text such as +src:dst and written back by toSpecString. Construction requires a '*' on both
 * sides or neither, so wildcard specs can map names in either direction through mapToDestination
 * and mapToSource. Those methods capture the text matched by '*' on one side and insert it on the
 * other. The empty form keeps a null source and an empty destination and prints as ':'.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSpec {

    @Nullable
    private final String source;
    @Nullable
    private final String destination;
    private final boolean forceUpdate;
    private final boolean wildcard;
    private final boolean emptySpec;

    public static RefSpec empty() {
        try {
            // Two empty sides cannot trip any constructor check, so the checked exception cannot
            // occur here and is rethrown unchecked.
            return new RefSpec("", "", false);
        } catch (GitException e) {
            throw new GitRuntimeException();
        }
    }

    public static RefSpec create(@Nullable String source, @Nullable String destination, boolean forceUpdate) throws GitException {
        return new RefSpec(source, destination, forceUpdate);
    }

    public static RefSpec parse(@NotNull String spec) throws GitException {
        boolean forceUpdate = false;
        String remaining = spec;

        if (remaining.startsWith("+")) {
            forceUpdate = true;
            remaining = remaining.substring(1);
        }

        String source;
        String destination;

        int colon = remaining.lastIndexOf(':');
        if (colon == 0) {
            source = null;
            destination = remaining.substring(1);
        } else if (colon > 0) {
            source = remaining.substring(0, colon);
            destination = remaining.substring(colon + 1);
        } else {
            source = remaining;
            destination = null;
        }

        if (source != null)
            validateRef(source);

        // An empty destination, as in 'src:', is not validated.
        if (destination != null && !destination.isEmpty())
            validateRef(destination);

        if ((source != null && source.contains("*")) != (destination != null && destination.contains("*")))
            throw new GitException("Wildcard mismatch: both sides must have a wildcard or neither.");

        return RefSpec.create(source, destination, forceUpdate);
    }

    private RefSpec(@Nullable String source, @Nullable String destination, boolean forceUpdate) throws GitException {
        // A '+' or ':' in the source would collide with the force marker and the separator in the
        // spec text.
        if (source != null && (source.startsWith("+") || source.contains(":")))
            throw new GitException("Invalid source.");

        this.forceUpdate = forceUpdate;

        // Both sides empty, as empty() passes them, become the empty form. That is the same null
        // source and empty destination that parse gives for ':'.
        if ("".equals(source) && "".equals(destination)) {
            source = null;
            destination = "";
        }

        this.source = source;
        this.destination = destination;
        this.emptySpec = source == null && "".equals(destination);

        boolean hasWildcard = source != null && source.contains("*");
        if (hasWildcard != (destination != null && destination.contains("*")))
            throw new GitException("Wildcard mismatch: both sides must have a wildcard or neither.");

        this.wildcard = hasWildcard;
    }

    @Override
    public int hashCode() {
        // Only source, destination and force are covered. wildcard and emptySpec are derived from
        // source and destination, so equal specs agree on them too.
        return Objects.hash(source, destination, forceUpdate);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != RefSpec.class)
            return false;

        RefSpec other = (RefSpec) object;
        return Objects.equals(this.source, other.source)
                && Objects.equals(this.destination, other.destination)
                && this.forceUpdate == other.forceUpdate;
    }

    @Override
    public String toString() {
        return "CgRefSpec[" + toSpecString() + "]";
    }

    @NotNull
    public String getSource() {
        // The empty form and ':dst' specs have a null source, which reaches Assertions.notNull
        // here.
        return Assertions.notNull(source);
    }

    @Nullable
    public String getDestination() {
        return destination;
    }

    @Nullable
    public NamedRef expandSource(@NotNull ObjectIdFactory objectIdFactory) {
        if (source == null)
            return null;

        // A valid branch name takes precedence over an object id string. A side that is neither
        // expands to null.
        if (Branch.isValidName(source))
            return Branch.of(source);

        if (objectIdFactory.isValid(source))
            return new ObjectIdWrapper(objectIdFactory.fromString(source));

        return null;
    }

    @Nullable
    public NamedRef expandDestination(@NotNull ObjectIdFactory objectIdFactory) {
        if (destination == null)
            return null;

        if (Branch.isValidName(destination))
            return Branch.of(destination);

        if (objectIdFactory.isValid(destination))
            return new ObjectIdWrapper(objectIdFactory.fromString(destination));

        return null;
    }

    public String toSpecString() {
        // The empty form prints as ':' even when the force flag is set.
        if (emptySpec)
            return ":";

        StringBuilder sb = new StringBuilder();
        if (forceUpdate)
            sb.append('+');
        if (source != null)
            sb.append(source);
        if (destination != null) {
            sb.append(':');
            sb.append(destination);
        }
        return sb.toString();
    }

    @Nullable
    public Branch mapToDestination(@NotNull Branch branch) {
        String refName = branch.getName();

        // The pattern is matched before the destination is checked, so a source-only spec never
        // maps a name.
        if (!matchesPattern(refName, source))
            return null;
        if (destination == null)
            return null;

        if (wildcard) {
            return Branch.of(substituteWildcard(refName, source, destination));
        }

        return Branch.of(destination);
    }

    @Nullable
    public Branch mapToSource(@NotNull Branch branch) {
        String refName = branch.getName();

        if (!matchesPattern(refName, destination))
            return null;
        if (source == null)
            return null;

        if (wildcard) {
            return Branch.of(substituteWildcard(refName, destination, source));
        }

        return Branch.of(source);
    }

    private static boolean matchesPattern(String refName, @Nullable String pattern) {
        if (pattern == null)
            return false;

        // With a '*', the name must start with the text before it, end with the text after it, and
        // be strictly longer than both together, so '*' stands for at least one character. Without
        // a '*', the name must match exactly.
        int star = pattern.indexOf('*');
        if (star >= 0) {
            String prefix = pattern.substring(0, star);
            String suffix = pattern.substring(star + 1);
            return refName.length() > prefix.length() + suffix.length()
                    && refName.startsWith(prefix)
                    && refName.endsWith(suffix);
        }

        return refName.equals(pattern);
    }

    private static String substituteWildcard(String refName, String matchPattern, String replacePattern) {
        int star = matchPattern.indexOf('*');
        String suffix = matchPattern.substring(star + 1);
        String captured = refName.substring(star, refName.length() - suffix.length());

        int rStar = replacePattern.indexOf('*');
        return replacePattern.substring(0, rStar) + captured + replacePattern.substring(rStar + 1);
    }

    private static void validateRef(String spec) throws GitException {
        // Rejects leading, doubled and trailing slashes, and more than one '*'.
        if (spec.startsWith("/"))
            throw new GitException("Invalid ref: starts with '/'.");
        if (spec.contains("//"))
            throw new GitException("Invalid ref: contains '//'.");
        if (spec.endsWith("/"))
            throw new GitException("Invalid ref: ends with '/'.");
        if (spec.indexOf('*') != spec.lastIndexOf('*'))
            throw new GitException("Invalid ref: contains more than one '*'.");
    }
}
