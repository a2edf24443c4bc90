package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the path a submodule is to be added at.
 */
final class SubmoduleLookup {
    private SubmoduleLookup() {
    }

    /**
     * @param path the path relative to the root of the outer repository
     * @return the path of the submodule in the outer repository
     */
    @NotNull
    static ContextRef find(@NotNull NodeHandle node, @NotNull String path) throws ValidationException {
        final String relative = path.trim().replace('\\', '/');
        if (relative.isEmpty()) {
            throw new ValidationException("Please enter the path of the submodule.");
        }
        if (!ContextRef.isValid(relative)) {
            throw new ValidationException("'" + path + "' is no valid path relative to the repository root.");
        }
        return node.getNode().resolve(relative);
    }
}
