/*
 * Collects CI pipeline results for a set of refs and groups them by branch and by ref pair. create
 * finds the provider access for the module and builds the provider, returning null if the lookup
 * throws (logged), finds nothing, or the module has no repository. buildPlan creates one API
 * client, asks the pipeline finder of each remote in the plan about every plan ref, and merges the
 * results into two databases. It then wraps each pipeline in an ActionsStatusEntry, keyed once by
 * qualified branch through the plan's mapping and once by the original ref pair. toOperationStatus
 * reduces pipeline states to the four branch statuses that the entries report.
 */
package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionsOperationsProvider implements BranchPlanFactory {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.std.provider.gitlab.actions.operations");

    @NotNull private final RemoteDescriptor remote;
    @NotNull private final GitLabSite repoSettings;
    @NotNull private final AppContext repoContext;
    private final ObjectIdFactory idFactory;
    @Nullable private final UiContext uiContext;

    @Nullable
    public static ActionsOperationsProvider create(@Nullable Model module, @NotNull AppContext repoContext, @Nullable UiContext uiContext, boolean isAuthorized) {
        GitLabAccess p;
        try {
            p = GitLabProvider.findAccess(module, repoContext);
        } catch (GitException e) {
            LOG.error(e.getMessage());
            return null;
        }
        if (p == null)
            return null;
        if (module.getRepository() == null)
            return null;
        RemoteDescriptor providerRemoteConfig = p.getHandle();
        return new ActionsOperationsProvider(
                providerRemoteConfig, (GitLabSite)providerRemoteConfig.getConfig(),
                repoContext, module.getObjectIdFactory(), isAuthorized ? null : uiContext);
    }

    private ActionsOperationsProvider(@NotNull RemoteDescriptor remote, @NotNull GitLabSite repoSettings, @NotNull AppContext repoContext, ObjectIdFactory idFactory, @Nullable UiContext uiContext) {
        this.remote = remote;
        this.repoSettings = repoSettings;
        this.repoContext = repoContext;
        this.idFactory = idFactory;
        this.uiContext = uiContext;
    }

    @NotNull
    @Override
    public ApiPair buildPlan(@NotNull PlanRequest plan, @NotNull Set statuses, @NotNull CancelMonitor progressMonitor) throws GitException {
        // One client serves all remotes in this call.
        GitLabApi api = GitLabProvider.createClient(repoSettings, repoContext, uiContext, remote.getRunnable());

        var tree = remote.getTree();
        Database statusRefs = Database.create();
        Database headRefs = Database.create();

        for (UserIdentity name : (Set<UserIdentity>) plan.getRemotes()) {
            var project = (GitLabProject)tree.lookupRemote(name);
            var res = PipelineFinder.create(project, idFactory, repoContext.getConfig()).findPipelines(
                    api, plan.getRefs().stream().map(ref -> new RefPair(ref.getObjectId(), ref.getRef())).collect(Collectors.toSet()), statuses, progressMonitor);
            statusRefs.merge((Database) res.first);
            headRefs.merge((Database) res.second);
        }
        Function mapping = plan.getMapping();
        Database statuses2 = Database.create();
        // A ref whose head maps to several qualified branches has its pipelines listed under each
        // of them.
        for (RefPair ref : (Set<RefPair>) statusRefs.keySet()) {
            for (Branch qualifiedBranch : (Set<Branch>) mapping.apply(ref.getHead())) {
                @NotNull var entries = statusRefs.get(ref);
                statuses2.put(qualifiedBranch, (Collection) entries.stream().map(entry -> new ActionsStatusEntry(qualifiedBranch, (GitLabPipeline) entry)).collect(Collectors.toSet()));
            }
        }
        Database headRefs2 = Database.create();
        for (RefPair ref : (Set<RefPair>) headRefs.keySet()) {
            // Head results keep their ref pair key, and each entry's branch is the ref head
            // itself.
            headRefs2.put(ref, (Collection) headRefs.get(ref).stream().map(entry -> new ActionsStatusEntry(ref.getHead(), (GitLabPipeline) entry)).collect(Collectors.toSet()));
        }
        return new ApiPair(statuses2, headRefs2);
    }

    static BranchStatus toOperationStatus(@NotNull PipelineStatus ci) {
        return switch (ci) {
            // Running, pending and preparing count as pending; canceled and failed as failure; any
            // unlisted state becomes other.
            case running, pending, preparing -> BranchStatus.pending;
            case success -> BranchStatus.success;
            case canceled, failed -> BranchStatus.failure;
            default -> BranchStatus.other;
        };
    }
}
