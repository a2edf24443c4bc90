package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Action that merges a pull request, either locally or on the GitHub server.
 *
 */
final class MergePullRequestAction extends Command
{
  /**
   * The context for which the action is about to be called.
   */
  final PullRequestItem context;

  /**
   * The repository on which the action is about to be called.
   */
  final ServiceContext serviceContext;

  /**
   * The object providing the UI context.
   */
  final RepositoryActionHost host;

  /**
   * These fields are package-private because MergeDispatchTask reads them directly when the dialog
   * is confirmed.
   */
  final AppContext appContext;

  /**
   * What loads the pull requests anew after the merge.
   */
  final RemoteRefresher refresher;

  final AppServices services;

  @NotNull
  final RepositoryResolver pullRequestStore;

  /**
   * Ctor
   *
   * @param context      see {@link #context}
   * @param serviceContext   see {@link #serviceContext}
   * @param host         see {@link #host}
   * @param appContext     see {@link #appContext}
   * @param refresher  see {@link #refresher}
   * @param services    see {@link #services}
   * @param prStore see {@link #pullRequestStore}
   */
  public MergePullRequestAction(@NotNull PullRequestItem context, @NotNull ServiceContext serviceContext, @NotNull RepositoryActionHost host, @NotNull AppContext appContext, @NotNull RemoteRefresher refresher, @NotNull AppServices services, @NotNull RepositoryResolver prStore)
  {
    super();

    this.context = context;
    this.serviceContext = serviceContext;
    this.host = host;
    this.appContext = appContext;
    this.refresher = refresher;
    this.services = services;
    this.pullRequestStore = prStore;

    setTitle(I18n.translate("Merge"));
  }

  @Override
  protected void runAction()
  {
    // This name labels the task options shared by whichever task gets dispatched.
    String task = "Merge Pull Request";
    TaskOptions opts = new TaskOptions(task);

    UiContext uiContext = host.getUiContext();

    // Only an inout pull request has its source branch in the same repository; otherwise the
    // dialog disables deleting that branch.
    boolean sameRepo = this.context.getDirection() == PullRequestDirection.inout;
    MergePullRequestDialog dialog = new MergePullRequestDialog(this.serviceContext, this.context.getData().getDefaultCommitMessage(), host.getSettings(), AppCommitSettings.of(this.appContext), sameRepo, uiContext);
    // Nothing merges here; work starts only when the dialog runs its OK task.
    dialog.setOkTask(new MergeDispatchTask(this, dialog, uiContext, opts));
  }

}
