package norterex;

import org.jetbrains.annotations.NotNull;

// A task on one repository; see ExecutableTask.
public abstract class AbstractRunner extends ExecutableTask {
    protected AbstractRunner(@NotNull RepoRef repoRef) {
        super(repoRef);
    }
}
