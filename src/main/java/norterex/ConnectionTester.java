package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a hosting account can be reached by listing the repositories it can access.
 */
public interface ConnectionTester {
  String getUrl();

  RefsResult loadRefs(@NotNull HostingAccount account) throws IOException, GitException;
}
