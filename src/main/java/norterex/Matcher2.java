package norterex;

import org.jetbrains.annotations.NotNull;

public interface Matcher2 {
    boolean doesMatch(@NotNull Object node, @NotNull CancelToken token) throws GitException;
}
