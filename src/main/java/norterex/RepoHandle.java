package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoHandle implements RemoteLocation2 {
   private final RepoId2 repo;
   private final String label;
   private final Location url;
   private final RepoId2 fallbackRepo;

   public RepoHandle(@NotNull RepoId2 repo, @NotNull String label, @NotNull Location url, @Nullable RepoId2 fallbackRepo) {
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
   public RepoId2 getRepo() {
      return this.repo;
   }

   @NotNull
   public String getLabel() {
      return this.label;
   }

   @Nullable
   public RepoId2 getFallbackRepo() {
      return this.fallbackRepo;
   }
}
