package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the repositories that Bitbucket lists into the entries the clone dialog offers.
 */
final class RefParser {
  private RefParser() {
  }

  @NotNull
  static List<RepositoryEntry> parse(@NotNull List<BitbucketRepository> repositories) {
    final List<RepositoryEntry> entries = new ArrayList<>();
    for (BitbucketRepository repository : repositories) {
      final String name = repository.getRepository();
      // The clone location is the bitbucket.org HTTPS address of the full name with ".git"
      // appended; the second field stays empty.
      entries.add(new RepositoryEntry(name, "", Location.parse("https://bitbucket.org/" + name + ".git")));
    }
    return entries;
  }
}
