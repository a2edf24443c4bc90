/*
 * Immutable record of an Azure repository id, a display label, the repository URL and an optional
 * fallback id, exposed through HostedRepository. The project comes from the id's owner and the
 * repository from its getHost(), while toString delegates to the id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoHandle implements HostedRepository {
   private final AzureRepoId repo;
   private final String label;
   private final Location url;
   /**
    * May be null; this class only hands it out through getFallbackRepo.
    */
   private final AzureRepoId fallbackRepo;

   public RepoHandle(@NotNull AzureRepoId repo, @NotNull String label, @NotNull Location url, @Nullable AzureRepoId fallbackRepo) {
      this.repo = repo;
      this.label = label;
      this.url = url;
      this.fallbackRepo = fallbackRepo;
   }

   @Override
   public String toString() {
      return this.repo.toString();
   }

   @Override
   @NotNull
   public Location getUrl() {
      return this.url;
   }

   @Override
   @NotNull
   public String getProject() {
      return this.repo.getOwner();
   }

   @Override
   @NotNull
   public String getRepository() {
      return this.repo.getHost();
   }

   @NotNull
   public AzureRepoId getRepo() {
      return this.repo;
   }

   @NotNull
   public String getLabel() {
      return this.label;
   }

   @Nullable
   public AzureRepoId getFallbackRepo() {
      return this.fallbackRepo;
   }
}
