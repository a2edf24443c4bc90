/*
 * Lets the user pick one of three merge targets and, for a server merge, a method, an extra commit
 * message and whether to delete the source branch. createControl builds the radios, method combo,
 * checkbox and commit message editor, restores the last method and delete choice from Preferences,
 * and lays them out in three sections. updateControls enables the server-only inputs whenever the
 * selection changes. saveSettings copies the choices into fields and writes method and delete flag
 * back to Preferences; the getters return those fields, so they are only meaningful after
 * saveSettings.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that allows to configure how to merge a Pull Request.
 *
 */
final class MergePullRequestDialog extends AbstractDialog
{
  private final CommitMessageInput commitMessageInput;
  private final Preferences preferences;
  private final boolean sameRepository;

  private RadioButton localRadio;
  private RadioButton serverRadio;
  private RadioButton closeRadio;
  private LabeledCombo methodCombo;
  private CheckBox deleteBranchCheckbox;
  @Nullable
  private String commitMessage;
  /**
   * Null until saveSettings runs.
   */
  private MergeTarget mergeTarget;
  private MergeMethod mergeMethod;
  private boolean deleteSourceBranch;

  @SuppressWarnings("SameParameterValue")
  public MergePullRequestDialog(@NotNull ServiceContext serviceContext, @Nullable String defaultCommitMessage, @NotNull Settings settings, @NotNull CommitSettings commitSettings, boolean sameRepository, @NotNull UiContext uiContext)
  {
    super(268437616, "sgGitHubPullRequestMerge", "Merge a Pull Request", "Choose how to merge the selected Pull Request.", uiContext);

    this.commitMessage = defaultCommitMessage;
    this.sameRepository = sameRepository;
    RepoRef repoRef = serviceContext.getProvider();

    CacheFactory cacheFactory = commitSettings.getCacheFactory();
    // The diff cache is built for this repository and remote and handed to the commit message
    // editor.
    DiffCache dcache = cacheFactory.create(repoRef, serviceContext.getRemoteInfo(), settings);

    this.commitMessageInput = new CommitMessageInput("Additional Commit Message", true, dcache, null, null, CommitFormat.DEFAULT, true, Collections.<MessagesProvider>emptyList(), uiContext);

    setLabel(ActionLabels.mergeLabelFor(Format.PROVIDER));
    getFooter().setText(ActionLabels.mergeLabel());

    setHelpContext("gitHub.pullRequestMerge", 400, commitSettings.getHelpSettings().getHelpId());

    this.preferences = commitSettings.getPreferences();
  }

  @Override
  protected @NotNull Control createControl(@NotNull Composite parent)
  {
    Composite panel = CompositeFactory.create(parent);

    ButtonGroup group = new ButtonGroup();
    this.localRadio = new RadioButton("Merge to Local Repository", group, panel);
    this.serverRadio = new RadioButton("Merge on GitHub Server", group, panel);
    this.closeRadio = new RadioButton("Mark as merged on GitHub Server", group, panel);

    this.methodCombo = new LabeledCombo("Method", panel);
    this.methodCombo.add("Merge", MergeMethod.merge);
    this.methodCombo.add("Rebase", MergeMethod.rebase);
    this.methodCombo.add("Squash", MergeMethod.squash);

    // The stored value is a method label, not an enum name; if no MergeMethod label matches, no
    // select call is made.
    String methodSettingsTitle = this.preferences.getString("github.merge.method", MergeMethod.merge.getLabel());
    Arrays.stream(MergeMethod.values()).filter(m -> m.getLabel().equals(methodSettingsTitle))
        .findFirst()
        .ifPresent(m -> this.methodCombo.select(m));

    CheckBoxModel model = new CheckBoxModel();
    this.deleteBranchCheckbox = new CheckBox("Delete source branch", model, panel);
    // For a pull request from another repository the checkbox is disabled and never preselected,
    // updateControls keeps it disabled, and saveSettings leaves deleteSourceBranch false.
    if(!this.sameRepository)
    {
      this.deleteBranchCheckbox.setEnabled(false);
      model.setTooltip("The pull request originates from a different repository, hence the source branch can't be deleted.");
    } else
      this.deleteBranchCheckbox.setSelected(this.preferences.getBoolean("github.merge.deleteSourceBranch", false));

    // Radio and method changes re-run updateControls so the enabled state follows the selection,
    // for example choosing Rebase disables the commit message editor.
    EditorListener l = new EditorListener() {
      public void editorChanged(@Nullable Editor editor)
      {
        updateControls();
      }
    };
    this.localRadio.addListener(l);
    this.serverRadio.addListener(l);
    this.closeRadio.addListener(l);
    this.methodCombo.addListener(l);

    Control messagePanel = this.commitMessageInput.createControl(null, false, panel);
    this.commitMessageInput.addListener(getUpdateListener());

    // changeListener is inherited and separate from the enabling logic above; the method combo is
    // not registered with it.
    this.localRadio.addListener(changeListener);
    this.serverRadio.addListener(changeListener);
    this.closeRadio.addListener(changeListener);
    this.commitMessageInput.addListener(changeListener);

    // Message and initial selection are set after the listeners are registered, and updateControls
    // is called directly so the initial enabled state holds even if selecting fires no event.
    this.commitMessageInput.setMessage(this.commitMessage);
    this.localRadio.setSelected(true);
    updateControls();

    // Hint labels wrap at the average character width times 400; with an average of 7 pixels that
    // is 2800 pixels.
    int hintWidth = GcState.averageCharWidth(panel) * 400;

    GridBuilder gb = GridBuilder.create(panel);
    gb.begin();

    gb.beginRow();
    // Radio buttons start at column 0 while their hints and the server inputs sit in column 1
    // beneath them.
    gb.add(this.localRadio.getControl(), gb.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    gb.nextRow();
    gb.add(LabelFactory.create("To locally check how a Pull Request integrates with the latest commits, choose this option.", UiThread.getInstance().getDescriptionFont(), hintWidth, panel), gb.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);

    gb.nextSection();
    gb.add(this.serverRadio.getControl(), gb.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    gb.nextRow();
    gb.add(LabelFactory.create("If your are fine with the Pull Request changes, choose this option to perform the merge directly on the GitHub server.", UiThread.getInstance().getDescriptionFont(), hintWidth, panel), gb.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);
    gb.nextRow();
    gb.add(FieldBuilder.create(panel).add(this.methodCombo).build(), gb.getRow(), 1);
    gb.nextRow();
    gb.add(messagePanel, gb.getRow(), 1);
    gb.nextRow();
    gb.add(this.deleteBranchCheckbox, gb.getRow(), 1);


    gb.nextSection();
    gb.add(this.closeRadio.getControl(), gb.getRow(), 0, 1, 2, Alignment.CENTER, Alignment.BEGIN);
    gb.nextRow();
    gb.add(LabelFactory.create("If you have integrated the Pull Request manually, choose this option to close the Pull Request on the server.", UiThread.getInstance().getDescriptionFont(), hintWidth, panel), gb.getRow(), 1, Alignment.CENTER, Alignment.BEGIN);

    return panel;
  }

  @Override
  protected void saveSettings()
  {
    // If none of the three radios is selected a GitRuntimeException is thrown and neither fields
    // nor preferences are written.
    if(this.localRadio.isSelected())
      this.mergeTarget = MergeTarget.LOCAL;
    else if(this.serverRadio.isSelected())
    {
      this.mergeTarget = MergeTarget.SERVER;

      // Only the server target reads the editor's text; for LOCAL and CLOSE commitMessage keeps
      // the constructor default.
      this.commitMessage = this.commitMessageInput.getMessage();
    } else {
      if(!this.closeRadio.isSelected())
        throw new GitRuntimeException();

      this.mergeTarget = MergeTarget.CLOSE;
    }

    // The method and its preference are saved for every target, even when the combo was disabled.
    this.mergeMethod = (MergeMethod) this.methodCombo.getSelection();
    this.preferences.putString("github.merge.method", this.mergeMethod.getLabel());
    // For a pull request from another repository the stored delete preference is left untouched.
    if(this.sameRepository)
    {
      this.deleteSourceBranch = this.deleteBranchCheckbox.isSelected();
      this.preferences.putBoolean("github.merge.deleteSourceBranch", this.deleteSourceBranch);
    }

    super.saveSettings();
  }

  @Override
  protected void activate(int activationReason)
  {
    super.activate(activationReason);

    // Focus goes to the commit message editor on each activation, although the editor starts
    // disabled while the local target is selected.
    this.commitMessageInput.setFocus();
  }

  public String getCommitMessage()
  {
    // May still be the constructor default, normalized, when the server target was not chosen.
    return StringUtil.normalize(this.commitMessage);
  }

  public @NotNull MergeTarget getMergeTarget()
  {
    return this.mergeTarget;
  }

  public @NotNull MergeMethod getMergeMethod()
  {
    return this.mergeMethod;
  }

  public boolean isSourceBranchDeleted()
  {
    return deleteSourceBranch;
  }

  private void updateControls()
  {
    boolean sv = this.serverRadio.isSelected();
    this.methodCombo.setEnabled(sv);

    MergeMethod mergeMethod = (MergeMethod) this.methodCombo.getSelection();
    // The editor is enabled only for a server merge whose method is Merge or Squash, not Rebase.
    this.commitMessageInput.setEnabled(sv && mergeMethod != MergeMethod.rebase);
    // The checkbox is usable only for a server merge of a pull request from the same repository.
    this.deleteBranchCheckbox.setEnabled(sameRepository && sv);
  }

}
