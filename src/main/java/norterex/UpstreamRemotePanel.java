/*
 * Adds a checkbox to a hosting-provider form that, when a parent URL resolves for the chosen
 * location, supplies a RepositoryAction that records the parent as upstream and can add and fetch
 * an "upstream" remote. createPanel must run first, because canHandle and getDescriptor use the
 * widgets it creates. canHandle resets the widgets, resolves the parent and builds the action;
 * getDescriptor returns that action only when the box is checked and saves the choice to
 * pushAction.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel allowing to optionally create an upstream remote for the parent of a hosted repository.
 */
public final class
UpstreamRemotePanel
    implements HostingProviderUiFactory {

  private final static Logger logger =
      LoggerFactory.getLogger("norterex.provider");
  private final PushAction pushAction;
  private final ParentUrlResolver parentUrlResolver;
  /**
   * Assigned in createPanel and still null before it runs.
   */
  private CheckBox createRemoteCheckbox;
  private Label statusLabel;
  @Nullable
  private RepositoryAction upstreamAction;
  /**
   * Initial checkbox selection, read from pushAction when the panel is built.
   */
  private boolean createUpstream;

  public UpstreamRemotePanel(
      final PushAction pushAction,
      final ParentUrlResolver parentUrlResolver) {
    this.pushAction = pushAction;
    this.parentUrlResolver = parentUrlResolver;
  }

  @Override
  @Nullable
  public Boolean canHandle(@NotNull final Location location, @NotNull final
  UiContext uiContext) {
    // Cleared first so that an unavailable or failed lookup cannot leave an action from an earlier
    // location behind.
    upstreamAction = null;
    UiThread.execute(() -> {
      createRemoteCheckbox.setEnabled(false);
      createRemoteCheckbox.setSelected(false);
      statusLabel.setVisible(false);
      statusLabel.setToolTipText(null);
    }, statusLabel);

    try {
      ParentUrl baseResult = parentUrlResolver.getParentUrl(location, uiContext);
      // An unavailable result returns null, meaning no answer yet; an available result without a
      // URL returns false.
      if (!baseResult.isAvailable()) {
        return null;
      }
      final Location parent = baseResult.getUrl();
      if (parent == null) {
        return false;
      }

      UiThread.execute(() -> {
        createRemoteCheckbox.setEnabled(true);
        createRemoteCheckbox.setSelected(createUpstream);
        statusLabel.setVisible(false);
        statusLabel.setToolTipText(null);
      }, statusLabel);

      upstreamAction = (repo, context,
                        monitor) -> {
        final PooledRepository handle = repo.openHandle();
        final RemoteInfo remoteInfo = RemoteInfo.read(handle);
        final RefStorage originTarget = remoteInfo.getOriginEntry();
        // The parent is recorded as upstream only when origin exists and is the sole remote.
        if (originTarget != null && remoteInfo.getRemoteEntries().size() == 1) {
          RemoteInfo.setNorteRexUpstream(originTarget, parent,
              handle.getRepository());
        }
        // Reads pushAction when the action runs; getDescriptor updates that value from the enabled
        // checkbox beforehand.
        if (pushAction.isCreateUpstream()) {
          final UserIdentity remoteId = new UserIdentity("upstream");
          repo.getRemotes().addRemote(remoteId.getName(), parent, context);
          repo.getFetcher().fetch(remoteId, null,
              false, TagMode.DEFAULT, false, 0, context,
              Progress.NONE);
        }
      };
      return true;
    } catch (final IOException | GitException e) {
      logger.error(e.getMessage(), e);
      UiThread.execute(() -> {
        createRemoteCheckbox.setEnabled(false);
        createRemoteCheckbox.setSelected(false);
        statusLabel.setVisible(true);
        statusLabel
            .setToolTipText("Could not query hosting provider: " + e
                .getMessage());
      }, statusLabel);
      return true;
    } catch (final AzureHttpException e) {
      logger.error(e.getMessage(), e);
      return false;
    }
  }

  @NotNull
  @Override
  public Composite createPanel(@NotNull final Composite parent,
                               @NotNull final ButtonArgs args) {
    final Composite composite = CompositeFactory.createComposite(parent);

    createRemoteCheckbox = new CheckBox("Create upstream remote",
        composite);
    statusLabel = LabelFactory.createLabel(composite);
    statusLabel.setVisible(false);

    createUpstream = pushAction.isCreateUpstream();

    final RowLayoutBuilder builder = RowLayoutBuilder.create(composite);
    builder.add(createRemoteCheckbox.getControl());
    builder.addTrailing(statusLabel);
    return composite;
  }

  @Override
  @Nullable
  public RepositoryAction getDescriptor() {
    final boolean checked = createRemoteCheckbox.isSelected();
    // The choice is saved only while the box is enabled, so a disabled, cleared box does not
    // overwrite the stored setting.
    if (createRemoteCheckbox.isEnabled()) {
      pushAction.setCreateUpstream(checked);
    }
    return checked ? upstreamAction : null;
  }
}
