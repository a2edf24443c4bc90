/*
 * Builds and drives the SWT controls for a repository's Git settings: user identity, fetch and
 * pull flags, pull mode, credential helper, signing, encoding flag and tag grouping. createControl
 * has to run first, because it creates most of the fields that setContext, clear, loadFrom,
 * saveTo, validate and focus use. loadFrom fills the controls from a PreferenceSource and shows
 * non-empty defaults as hints. saveTo sends the values back through a PreferenceWriter in a fixed
 * order, and validate returns the first identity problem found, or null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositorySettingsPanel
{
  /**
   * Created in the constructor, unlike the fields from userNameField onward, which stay null until
   * createControl runs.
   */
  private final FlagBox flagBox;
  private final TagGroupingPanel tagGrouping;
  private final UiContext owner;
  private LabeledField userNameField;
  private LabeledField userEmailField;
  private ExecutableField gpgProgramField;
  private LabeledField signingKeyField;
  private CheckBox signAllCommitsBox;
  private MergeCheck mergeFetchCheck;
  private CheckBox autoPruneBox;
  private CheckBox followTagsBox;
  private CheckBox fetchAllBox;
  private CheckBox forceFetchBox;
  private PullModeSelector pullModeSelector;
  private CheckBox credentialHelperBox;
  /**
   * Shows the text from the tag-grouping state's second element when that element is non-null.
   */
  private CredentialHelperOption credentialHelperOption;


  public RepositorySettingsPanel(@NotNull UiContext owner)
  {
    this.flagBox = new FlagBox();
    this.tagGrouping = new TagGroupingPanel();
    this.owner = owner;
  }

  @NotNull
  public Control createControl(@NotNull PreferencePage page, @NotNull Composite parent)
  {
    SectionBuilder builder = SectionBuilder.of(parent);
    this.createUserSection(page, builder.section("User"));
    this.createFetchSection(builder.section("Fetch and Pull"));
    this.createPullModeSection(builder.section(Labels.pullModeTitle()));
    this.createCredentialSection(builder.section("Credential Helper"));
    this.createSigningSection(builder.section("Signing"));
    this.createEncodingSection(builder.section("Encoding"));
    this.createTagSection(page, builder.section(TagGroupingLabels.getGroupingName()));
    Control control = builder.build();

    return control;
  }

  public void setContext(ButtonArgs args)
  {
    this.userNameField.setContext(args);
    this.userEmailField.setContext(args);
    this.flagBox.setContext(args);
    this.mergeFetchCheck.setContext(args);
    this.autoPruneBox.setContext(args);
    this.followTagsBox.setContext(args);
    this.fetchAllBox.setContext(args);
    this.forceFetchBox.setContext(args);
    this.pullModeSelector.setContext(args);
    this.gpgProgramField.setContext(args);
    this.signingKeyField.setContext(args);
    this.signAllCommitsBox.setContext(args);
    // The credential checkbox is created in createCredentialSection; this check skips it while it
    // is still null.
    if (this.credentialHelperBox != null)
    {
      this.credentialHelperBox.setContext(args);
    }
  }

  public void clear()
  {
    // Disables the identity, fetch, pull-mode and signing controls and clears the tag grouping.
    // The credential checkbox is left as it is.
    this.userNameField.setEnabled(false);
    this.userEmailField.setEnabled(false);
    this.flagBox.setEnabled(false);
    this.mergeFetchCheck.setEnabled(false);
    this.autoPruneBox.setEnabled(false);
    this.followTagsBox.setEnabled(false);
    this.fetchAllBox.setEnabled(false);
    this.forceFetchBox.setEnabled(false);
    this.pullModeSelector.setEnabled(false);
    this.gpgProgramField.getField().setEnabled(false);
    this.signingKeyField.setEnabled(false);
    this.signAllCommitsBox.setEnabled(false);
    this.tagGrouping.clear();
  }

  public void loadFrom(PreferenceSource settings, DefaultValueProvider defaults)
  {
    this.userNameField.setText(settings.getString(ConfigKey.USER_NAME));
    this.showUnusedDefault(this.userNameField, ConfigKey.USER_NAME, defaults);
    this.userEmailField.setText(settings.getString(ConfigKey.USER_EMAIL));
    this.showUnusedDefault(this.userEmailField, ConfigKey.USER_EMAIL, defaults);
    this.flagBox.setValue(settings.getString(ConfigKey.FLAG));
    this.mergeFetchCheck.setValue(settings.getBoolean(ConfigKey.MERGE_FETCH));
    this.autoPruneBox.setValue(settings.getBoolean(ConfigKey.AUTO_PRUNE));
    this.followTagsBox.setValue(settings.getBoolean(ConfigKey.FOLLOW_TAGS));
    this.fetchAllBox.setValue(settings.getBoolean(ConfigKey.FETCH_ALL));
    this.forceFetchBox.setValue(settings.getBoolean(ConfigKey.FORCE_FETCH));
    // The stored pull mode is mapped to one of three fixed entries. Any other value, null
    // included, becomes a fourth "custom" entry.
    String pullMode = settings.getString(ConfigKey.PULL_MODE);
    List<String> options = new ArrayList<>();
    options.add(Labels.pullOff());
    options.add(Labels.pullCheck());
    options.add(Labels.pullOnDemand());
    int selection;
    // The null case makes the switch accept a null pull mode without an exception. For example,
    // "demand" selects index 2, while "rebase" adds Labels.custom("rebase") as a fourth entry and
    // selects index 3.
    switch (pullMode)
    {
    case "off":
    case "no":
    case "false":
      selection = 0;
      break;
    case "check":
      selection = 1;
      break;
    case "on-demand":
    case "demand":
      selection = 2;
      break;
    case null, default:
      // unknown values are kept as an additional, custom entry
      options.add(Labels.custom(pullMode));
      selection = 3;
    }

    this.pullModeSelector.setItems(options);
    this.pullModeSelector.setSelection(selection);
    this.gpgProgramField.setValue(settings.getString(ConfigKey.GPG_PROGRAM));
    // The hint goes on the executable field's inner field, because showUnusedDefault takes a
    // LabeledField.
    this.showUnusedDefault(this.gpgProgramField.getField(), ConfigKey.GPG_PROGRAM, defaults);
    this.signingKeyField.setText(settings.getString(ConfigKey.SIGNING_KEY));
    this.showUnusedDefault(this.signingKeyField, ConfigKey.SIGNING_KEY, defaults);
    this.signAllCommitsBox.setValue(settings.getBoolean(ConfigKey.SIGN_ALL));
    this.tagGrouping.loadFrom(settings.getTagGrouping());
    if (this.credentialHelperBox != null)
    {
      BaseInfo state = settings.getTagGroupingState();
      // The casts require first to be a Boolean and second a String or null.
      boolean available = (Boolean) state.first;
      String toolVersion = (String) state.second;
      // A non-null second element disables and unchecks the box and shows that text in the option.
      // Otherwise the box reflects the boolean first element.
      if (toolVersion != null)
      {
        this.credentialHelperBox.setEnabled(false);
        this.credentialHelperBox.setValue(false);
        this.credentialHelperOption.setText(toolVersion);
      }
      else
      {
        this.credentialHelperBox.setValue(available);
      }
    }
  }

  /**
   * Writes in a fixed order. A GitConfigException stops the remaining writes, while values already
   * passed to the writer stay applied.
   */
  public void saveTo(PreferenceWriter writer) throws GitConfigException
  {
    writer.setString(ConfigKey.USER_NAME, this.userNameField.getValue());
    writer.setString(ConfigKey.USER_EMAIL, this.userEmailField.getValue());
    writer.setString(ConfigKey.GPG_PROGRAM, this.gpgProgramField.getText());
    writer.setString(ConfigKey.SIGNING_KEY, this.signingKeyField.getValue());
    writer.setBoolean(ConfigKey.SIGN_ALL, this.signAllCommitsBox.isSelected());
    writer.setBoolean(ConfigKey.MERGE_FETCH, this.mergeFetchCheck.isSelected());
    writer.setBoolean(ConfigKey.AUTO_PRUNE, this.autoPruneBox.isSelected());
    writer.setBoolean(ConfigKey.FOLLOW_TAGS, this.followTagsBox.isSelected());
    writer.setBoolean(ConfigKey.FETCH_ALL, this.fetchAllBox.isSelected());
    writer.setBoolean(ConfigKey.FORCE_FETCH, this.forceFetchBox.isSelected());
    // The custom entry (index 3) leaves pullMode null, so the stored value is not rewritten. For
    // example, a loaded "rebase" that is still selected stays "rebase".
    String pullMode = null;
    int selection = this.pullModeSelector.getSelection();
    if (selection == 0)
    {
      pullMode = "off";
    }
    else if (selection == 1)
    {
      pullMode = "check";
    }
    else if (selection == 2)
    {
      pullMode = "on-demand";
    }

    if (pullMode != null)
    {
      writer.setString(ConfigKey.PULL_MODE, pullMode);
    }

    writer.setString(ConfigKey.FLAG, this.flagBox.getValue());
    writer.setTagGrouping(this.tagGrouping.getTagGrouping());
    // The box is disabled by loadFrom when the state carries a text; in that case the state is not
    // written.
    if (this.credentialHelperBox.isEnabled())
    {
      writer.setTagGroupingState(this.credentialHelperBox.isSelected());
    }
  }

  @Nullable
  public String validate()
  {
    String name = this.userNameField.getValue();
    if (name == null)
    {
      return "Without setting your name, you won't be able to commit.";
    }
    else if (StringUtil.contains(name, '@'))
    {
      return "The name should not contain an email address.";
    }
    else
    {
      String email = this.userEmailField.getValue();
      if (email == null)
      {
        return "It is recommended to set an email address used for committing.";
      }
      else
      {
        return !email.matches("^[\\w_.+-]+@[\\w-]+.[\\w-.]+$") ? "The entered email address does not look like a valid one." : null;
      }
    }
  }

  public void focus()
  {
    this.userNameField.focus();
  }

  private void createUserSection(PreferencePage page, Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    this.userNameField = LabeledField.create(IdentityPreferences.getFullNameLabel(), tab);
    this.userNameField.focusInit();
    this.userEmailField = LabeledField.create(IdentityPreferences.getEmailLabel(), tab);
    this.userEmailField.focusInit();
    EditorValidator validator = (field) -> {
    };
    page.registerCheckingEditor(this.userNameField, validator);
    page.registerCheckingEditor(this.userEmailField, validator);
    FieldLayout layout = FieldLayout.of(tab);
    layout.add(this.userNameField);
    layout.addSpacer();
    layout.add(this.userEmailField);
  }

  private void createFetchSection(Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    this.mergeFetchCheck = new MergeCheck(null, "Merge fetched remote changes", "Rebase local branch onto fetched changes", false, tab);
    this.autoPruneBox = new CheckBox(FetchLabels.autoPrune(), tab);
    this.followTagsBox = new CheckBox(FetchLabels.followTags(), tab);
    this.fetchAllBox = new CheckBox(FetchLabels.fetchAll(), tab);
    this.forceFetchBox = new CheckBox(FetchLabels.forceFetch(), tab);
    DialogBuilder builder = DialogBuilder.create(tab);
    builder.add(this.mergeFetchCheck);
    builder.addSpacer();
    builder.add(this.autoPruneBox);
    builder.addSpacer();
    builder.add(this.followTagsBox);
    builder.addGap();
    builder.add(this.fetchAllBox);
    builder.addGap();
    builder.add(this.forceFetchBox);
  }

  private void createPullModeSection(Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    this.pullModeSelector = new PullModeSelector(Labels.pullModeLabel(), tab, true);
    FieldLayout layout = FieldLayout.of(tab);
    layout.add(this.pullModeSelector);
    layout.addSpacer();
    layout.add(LabelFactory.create(Labels.pullModeHelp(), UiThread.get().getDefault(), tab));
  }

  private void createCredentialSection(Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    this.credentialHelperOption = new CredentialHelperOption(true);
    // The option object is handed to the checkbox, which ties the checkbox to the text loadFrom
    // may set.
    this.credentialHelperBox = new CheckBox("Configure NorteRex as credential helper for Git command line", this.credentialHelperOption, tab);
    DialogBuilder builder = DialogBuilder.create(tab);
    builder.add(this.credentialHelperBox);
  }

  private void createSigningSection(Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    this.gpgProgramField = ExecutableField.create("GPG Program", EditorRegistry.defaults(), this.owner, tab);
    this.signingKeyField = LabeledField.create("Signing Key", tab);
    this.signAllCommitsBox = new CheckBox("Sign all commits", tab);
    FieldLayout layout = FieldLayout.of(tab);
    layout.add(this.gpgProgramField);
    layout.addSpacer();
    layout.add(this.signingKeyField);
    layout.addSpacer();
    layout.addRow(this.signAllCommitsBox);
  }

  private void createEncodingSection(Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    FlagRow flagRow = this.flagBox.createRow(tab);
    FieldLayout layout = FieldLayout.of(tab);
    layout.add(flagRow);
  }

  private void createTagSection(PreferencePage page, Composite parent)
  {
    Composite tab = CompositeFactory.create(parent);
    DialogBuilder builder = DialogBuilder.create(tab);
    builder.addLabel(LabelFactory.create("Tags, branches and other refs matched by this configuration will be grouped in the File Log and show up in the Commit details. It will also be used for grouping the 'Tags'-category of the Branches view.",
      UiThread.get().getWrapping(), 400 * GcState.scale(tab), tab));
    builder.addGap();
    builder.addControl(this.tagGrouping.createControl(tab, page));
  }

  /**
   * An empty default counts as none and clears the hint. For example, a GPG program default of
   * "gpg2" shows "Unused user default: gpg2".
   */
  private void showUnusedDefault(LabeledField field, ConfigKey key, DefaultValueProvider defaults)
  {
    String defaultString = StringUtil.nullIfEmpty(defaults.getDefaultString(key));
    field.setHint(defaultString != null ? "Unused user default: " + defaultString : null);
  }
}
