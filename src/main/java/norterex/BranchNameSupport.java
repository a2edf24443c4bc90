/*
 * Checks and derives git-style branch names against a branch collection that subclasses supply
 * through getBranches and getCurrent. Static helpers validate a ref name against the format rules
 * or replace forbidden characters. Instance methods look names up among local branches, remote
 * branches and tags. toDisplayName strips a remote prefix, cleans the rest into a valid name, then
 * appends a suffix until no local branch or tag uses it. fromRepo binds an instance to a snapshot
 * of a repository's branches.
 */
package norterex;

import com.miratra.q.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BranchNameSupport implements BranchNameChecks, NameFilter {
    /**
     * Every instance shares this setting, and replaceInvalid reads its value on each call, so a
     * changed setting applies to the next call.
     */
    private static final StringProperty replaceProp = new ReplaceInvalidCharsProp();

    /**
     * Decides whether hasLocal, hasRemote and accepts ignore case. The uniqueness checks choose
     * case handling themselves.
     */
    private final boolean caseInsensitive = OsUtil.isFileSystemCaseInsensitive();

    /**
     * The branches are copied into a new list, so later changes to the repository's list are not
     * seen by the returned checks.
     */
    public static BranchNameSupport fromRepo(@NotNull Model repo) {
        List list = new ArrayList(repo.getRepository().getBranches());
        Branch h = repo.getCurrent();
        return new BranchNameList(list, h);
    }

    @NotNull
    protected abstract Collection getBranches();

    @Nullable
    protected abstract Branch getCurrent();

    /**
     * Returns the message for the first rule the name breaks, or null when it passes. The order
     * decides which message wins: "a/.b." reports the leading-dot rule, not the trailing dot.
     * refName must be non-null.
     */
    @Nullable
    public static String validateRefName(String refName) {
        if (refName.startsWith(".") || refName.contains("/.")) {
            return "No slash-separated component can begin with a dot.";
        }

        if (refName.contains("..")) {
            return "Consecutive dots are not allowed.";
        }

        if (refName.contains("//")) {
            return "Consecutive slashes are not allowed.";
        }

        for (int i = 0; i < refName.length(); i++) {
            if (isForbiddenChar(refName.charAt(i))) {
                return "The name must not contain control characters, space, ~, ^, :, ?, *, [, < or >.";
            }
        }

        if (refName.endsWith("/") || refName.endsWith(".")) {
            return "The name must not end with a slash or dot.";
        }

        if (refName.endsWith(".lock")) {
            return "The name must not end with '.lock'.";
        }

        if (refName.contains("@{") || refName.contains("\\\\")) {
            return "The name must not contain the sequences @{ nor \\\\.";
        }

        return null;
    }

    private static boolean isForbiddenChar(char c) {
        return c < ' ' || StringUtil.containsChar(" ~^:?*[<>\\\"", c);
    }

    @NotNull
    public static String sanitize(@NotNull String refName) {
        return replaceInvalid(refName, ch -> isForbiddenChar(ch));
    }

    @NotNull
    public static String replaceInvalid(@NotNull String refName, @NotNull InvalidCharPredicate predicate) {
        // With the default "_", "fix bug?" becomes "fix_bug_". An empty setting returns the name
        // unchanged, invalid characters included.
        String replacement = replaceProp.getValue();
        if (replacement.isEmpty()) {
            return refName;
        }

        StringBuilder buf = new StringBuilder(refName);
        for (int i = 0; i < buf.length(); i++) {
            if (predicate.isInvalid(buf.charAt(i))) {
                buf.replace(i, i + 1, replacement);
            }
        }

        return buf.toString();
    }

    protected BranchNameSupport() {
    }

    @Override
    public void checkLocalUnique(String refName) throws ValidationException {
        // The exact pass runs first, so the case-insensitive pass only fires for names that differ
        // in case, e.g. "Main" against an existing "main".
        if (findMatching(refName, (Predicate<Branch>) n -> n.isLocal(), false) != null) {
            throw new ValidationException("A local branch with this name already exists. Use a different name.");
        }

        if (findMatching(refName, (Predicate<Branch>) n -> n.isLocal(), true) != null) {
            throw new ValidationException("A local branch with the same name but different case already exists.");
        }
    }

    @Override
    public void checkRemoteUnique(String refName) throws ValidationException {
        if (findMatching(refName, (Predicate<Branch>) n -> n.isRemote(), false) != null) {
            throw new ValidationException("A remote branch with this name already exists. Use a different name.");
        }

        if (findMatching(refName, (Predicate<Branch>) n -> n.isRemote(), true) != null) {
            throw new ValidationException("A remote branch with the same name but different case already exists.");
        }
    }

    @Override
    public void checkNotCurrent(String branchName) throws ValidationException {
        if (isCurrent(branchName)) {
            throw new ValidationException("Choose a different branch, the current branch can't be used.");
        }
    }

    // Derives a valid branch name that is not yet used by a local branch or tag.
    @Override
    public String toDisplayName(@NotNull Branch branch) {
        // Only the text after the first slash is kept, so "origin/feature/x" becomes "feature/x".
        String name = branch.getName();
        int idx = name.indexOf('/');
        if (idx >= 0) {
            name = name.substring(idx + 1);
        }

        // A leading or trailing dot, or a trailing ".lock", becomes a space so that the space
        // cleanup below can drop it.
        if (name.startsWith(".")) {
            name = " " + name.substring(1);
        }

        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1) + " ";
        }

        if (name.endsWith(".lock")) {
            name = name.substring(0, name.length() - ".lock".length()) + " ";
        }

        StringBuilder buf = new StringBuilder(name);
        for (int i = 0; i < buf.length(); i++) {
            if (isForbiddenChar(buf.charAt(i))) {
                buf.setCharAt(i, ' ');
            }
        }

        name = buf.toString();
        // Forbidden sequences also become spaces. Double spaces are then collapsed, one leading
        // and one trailing space are trimmed, and the remaining spaces become dashes, so
        // "feature..x" ends as "feature-x".
        name = StringUtil.replace(name, "..", " ");
        name = StringUtil.replace(name, "@{", " ");
        name = StringUtil.replace(name, "\\\\", " ");
        name = StringUtil.replace(name, "  ", " ");
        if (name.startsWith(" ")) {
            name = name.substring(1);
        }

        if (name.endsWith(" ")) {
            name = name.substring(0, name.length() - 1);
        }

        // A name cleaned down to nothing, such as ".", falls back to "branch".
        if (name.isEmpty()) {
            name = "branch";
        }

        name = name.replace(' ', '-');
        // A name already taken by a local branch or a tag needs a suffix; otherwise it is returned
        // as is.
        if (hasLocal(name) || accepts(name)) {
            // When the branches carry more than one distinct identity, the source branch's
            // identity name is tried first as the suffix.
            if (hasConflictingRemotes()) {
                UserIdentity i = branch.getIdentity();
                if (i != null) {
                    String name2 = name + "-" + i.getName();
                    if (!hasLocal(name2) && !accepts(name2)) {
                        return name2;
                    }
                }
            }

            // Counts up from 2 ("feature-x-2", "feature-x-3", ...) until a name is free. The loop
            // only ends by returning.
            for (int i = 2; ; i++) {
                String name2 = name + "-" + i;
                if (!hasLocal(name2) && !accepts(name2)) {
                    return name2;
                }
            }
        } else {
            return name;
        }
    }

    @Override
    public void validateName(String branchOrTagName) throws ValidationException {
        String error = validateRefName(branchOrTagName);
        if (error != null) {
            throw new ValidationException(error);
        }
    }

    @Override
    public final boolean hasLocal(String name) {
        return existsIn(name, (Predicate<Branch>) n -> n.isLocal());
    }

    @Override
    public boolean hasRemote(String name) {
        return existsIn(name, (Predicate<Branch>) n -> n.isRemote());
    }

    /**
     * Reports whether a tag already uses the name, with the same case rule as hasLocal.
     */
    @Override
    public boolean accepts(String name) {
        return existsIn(name, (Predicate<Branch>) n -> n.isTag());
    }

    @NotNull
    @Override
    public List getNames() {
        List result = new ArrayList();
        for (Object o : getBranches()) {
            Branch n = (Branch) o;
            if (n.isLocal()) {
                result.add(n.getName());
            }
        }

        result.sort(Comparators.STRING_ORDER);
        return result;
    }

    private boolean existsIn(String refName, Predicate predicate) {
        return findMatching(refName, predicate, caseInsensitive) != null;
    }

    @Nullable
    private Branch findMatching(String refName, Predicate predicate, boolean ignoreCase) {
        for (Object o : getBranches()) {
            Branch n = (Branch) o;
            if (!predicate.test(n)) {
                continue;
            }

            String fullName = n.getShortName();
            if (ignoreCase && fullName.equalsIgnoreCase(refName) || fullName.equals(refName)) {
                return n;
            }
        }

        return null;
    }

    /**
     * Matches by full name among local branches only, so a name with no local branch is never
     * current.
     */
    private boolean isCurrent(String branchName) {
        for (Object o : getBranches()) {
            Branch n = (Branch) o;
            if (!n.isLocal() || !Objects.equals(branchName, n.getName())) {
                continue;
            }

            boolean current = n.equals(getCurrent());
            return current;
        }

        return false;
    }

    /**
     * Returns true as soon as two branches carry non-null identities that differ. Branches without
     * an identity are skipped, so a single identity gives false.
     */
    private boolean hasConflictingRemotes() {
        UserIdentity identity = null;
        for (Object o : getBranches()) {
            Branch n = (Branch) o;
            UserIdentity i = n.getIdentity();
            if (i == null) {
                continue;
            }

            if (identity == null) {
                identity = i;
                continue;
            }

            if (!Objects.equals(identity, i)) {
                return true;
            }
        }

        return false;
    }
}
