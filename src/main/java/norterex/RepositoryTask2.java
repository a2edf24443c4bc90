package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryTask2 {
    Object run(@NotNull Repository2 repository) throws GitException;
}
