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
  final ServiceContext repository;

  /**
   * The object providing the UI context.
   */
  final RepositoryActionHost host;

  final AppContext settings;

  /**
   * What loads the pull requests anew after the merge.
   */
  final RemoteRefresher pullRequest;

  final AppServices callbacks;

  @NotNull
  final RepositoryResolver pullRequestStore;

  /**
   * Ctor
   *
   * @param context      see {@link #context}
   * @param repository   see {@link #repository}
   * @param host         see {@link #host}
   * @param settings     see {@link #settings}
   * @param pullRequest  see {@link #pullRequest}
   * @param callbacks    see {@link #callbacks}
   * @param prStore see {@link #pullRequestStore}
   */
  public MergePullRequestAction(@NotNull PullRequestItem context, @NotNull ServiceContext repository, @NotNull RepositoryActionHost host, @NotNull AppContext settings, @NotNull RemoteRefresher pullRequest, @NotNull AppServices callbacks, @NotNull RepositoryResolver prStore)
  {
    super();

    this.context = context;
    this.repository = repository;
    this.host = host;
    this.settings = settings;
    this.pullRequest = pullRequest;
    this.callbacks = callbacks;
    this.pullRequestStore = prStore;

    setTitle(I18n.translate("Merge"));
  }

  @Override
  protected void runAction()
  {
    String task = "Merge Pull Request";
    TaskOptions opts = new TaskOptions(task);

    UiContext uiContext = host.getUiContext();

    boolean sameRepo = this.context.getDirection() == PullRequestDirection.inout;
    MergePullRequestDialog dialog = new MergePullRequestDialog(this.repository, this.context.getData().getDefaultCommitMessage(), host.getSettings(), AppCommitSettings.of(this.settings), sameRepo, uiContext);
    dialog.setOkTask(new MergeDispatchTask(this, dialog, uiContext, opts));
  }

}
