/*
 * Builds branch plans from TeamCity build data. create returns a provider only when the model, its
 * config and a client built from that config are all present. buildPlan opens a remote for the
 * normalized server URL and treats an unavailable remote as a cancellation. It then fetches builds
 * for the request's refs and files every grouped branch of each build into a database. I/O
 * failures become GitException through wrapError, and the remote's HTTP failures become
 * cancellations.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TeamCityProvider implements BranchPlanFactory {
  private final TeamCityClient connection;
  private final ProviderContext context;
  @NotNull
  private final ObjectIdFactory idFactory;
  private final UiContext ui;

  @Nullable
  public static TeamCityProvider create(@Nullable Model model, @NotNull ProviderContext context, @NotNull UiContext ui, boolean withoutCredentials) {
    if (model != null) {
      Config config = model.getConfig();
      if (config == null) {
        return null;
      } else {
        TeamCityClient connection = TeamCityClient.create(config, context.getConnection());
        // When withoutCredentials is true the UI context is stored as null, so both the remote and
        // the build listener created in buildPlan receive no UI context.
        return connection == null ? null : new TeamCityProvider(connection, context, model.getActionMode(), withoutCredentials ? null : ui);
      }
    } else {
      return null;
    }
  }

  @NotNull
  public static GitException wrapError(@NotNull IOException e) {
    // The exception message is carried into the detail text, while the exception itself stays
    // attached as the cause.
    return new GitException("Connection to TeamCity failed", "Details: " + e.getMessage(), e);
  }

  private TeamCityProvider(TeamCityClient connection, ProviderContext context, @NotNull ObjectIdFactory idFactory, @Nullable UiContext ui) {
    this.connection = connection;
    this.context = context;
    this.idFactory = idFactory;
    this.ui = ui;
  }

  @Override
  @NotNull
  public ApiPair buildPlan(@NotNull PlanRequest request, @NotNull Set filter, @NotNull CancelMonitor monitor) throws GitException {
    String normalized = TeamCityUrls.normalize(this.connection.getUrl().toString());
    ServerFactory factory = (uri, creds, uiContext, session) -> session.create(
        "Teamcity", normalized, uri, creds, uiContext
    );
    TeamCityRemote remote = new TeamCityRemote(normalized, "teamcity", "Teamcity", factory, this.context.getHttpClient(), this.ui);
    if (!remote.isAvailable()) {
      throw new CancelledException();
    } else {
      TeamCityListener builds = new TeamCityListener(this.context.getExecutor(), this.ui);
      TeamCityPlanner buildPlanner = new TeamCityPlanner(remote, this.connection, builds, this.idFactory);

      try {
        Database db = Database.create();
        // Each ref is reduced to an id/name pair and sorted with the shared comparator before the
        // builds are fetched.
        List<RefPair> keys = request.getRefs().stream().map(x -> new RefPair(x.getId(), x.getName())).sorted(RefPairComparator.INSTANCE).toList();
        Function<ObjectIdSet, Set<Branch>> peel = request.getGrouping();
        // The request's grouping function turns each build's branch ids into branches. Each branch
        // is stored with a TeamCityBranch linking it back to this provider and the build.
        buildPlanner.fetchBuilds(keys).forEach(x -> peel.apply(x.getBranches()).forEach(n -> db.put(n, new TeamCityBranch(this, x, n))));
        // Only the first database is filled; the second element of the pair is a newly created,
        // empty database.
        return new ApiPair(db, Database.create());
      } catch (IOException e) {
        throw wrapError(e);
      } catch (AzureHttpException e) {
        throw new CancelledException(e);
      }
    }
  }

  /**
   * success, failure and pending map to the status of the same name; any other build state maps to
   * other.
   */
  private static BranchStatus toStatus(@NotNull BuildState state) {
    if (state == BuildState.success) {
      return BranchStatus.success;
    } else if (state == BuildState.failure) {
      return BranchStatus.failure;
    } else {
      return state == BuildState.pending ? BranchStatus.pending : BranchStatus.other;
    }
  }
}
