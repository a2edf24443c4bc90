package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub Actions workflow of a repository: its id, name and the path of its file.
 */
final class Workflow {
    private final long id;
    @NotNull
    private final String name;
    @NotNull
    private final String path;

    Workflow(long id, @NotNull String name, @NotNull String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    long getId() {
        return id;
    }

    @NotNull
    String getName() {
        return name;
    }

    /** The path of the workflow file in the repository, e.g. ".github/workflows/build.yml". */
    @NotNull
    String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return name + " (" + path + ")";
    }
}
