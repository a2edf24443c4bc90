/*
 * Edits a remote's URL in a dialog, plus its push URL and background-poll flag when those are
 * given. Optional controls appear only for non-null constructor inputs. okPressed copies the
 * entered values into fields read by the getters, and isUrlChanged compares the URL text with the
 * original as formatted at construction.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemotePropertiesDialog extends SubmoduleDialog implements EditorValidator {

  private final String originalUrl;
  private final Location pushUrlSource;
  private final String initialPushUrl;
  private final Path repositoryPath;

  private LabeledField urlField;
  private LabeledField pushUrlField;
  private CheckBox backgroundPollCheckbox;
  
  private String currentUrl;
  @Nullable
  private String currentPushUrl;
  @Nullable
  private Boolean backgroundPoll;
  
  public RemotePropertiesDialog(@Nullable Location url, @Nullable Location pushUrlSource, @Nullable Boolean backgroundPoll, @Nullable String initialPushUrl, @NotNull Path repositoryPath, @NotNull UiContext uiContext) {
    super(268437616,
        "sgRemoteProperties",
        "Configure remote properties", "Change the URL and other properties for the remote.", uiContext);
    
    // Formatted the same way as the initial field text, so isUrlChanged can compare plain strings.
    this.originalUrl = url != null ? url.format(true) : null;
    this.pushUrlSource = pushUrlSource;
    this.backgroundPoll = backgroundPoll;
    this.initialPushUrl = initialPushUrl;
    this.repositoryPath = repositoryPath;
    
    setTitle("Remote Properties");
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only the URL field must hold a value; the push URL field is registered but passes any input.
    if (editor == urlField) {
      if (urlField.getValue() == null) {
        throw new ValidationException();
      }
    }
  }
  
  @SuppressWarnings("Duplicates")
  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite) {  
    Composite content = CompositeFactory.createComposite(composite);
    this.urlField = RemoteUrlFields.create(null, this.repositoryPath, content);
    this.urlField.setText(originalUrl);
    getEditorChecker().registerCheckingEditor(this.urlField, this);

    // A null pushUrlSource means there is no push URL field, and getPushUrl then returns null.
    if (this.pushUrlSource != null) {
      this.pushUrlField = RemoteUrlFields.createWithLabel("Push URL", null, this.repositoryPath, content);
      this.pushUrlField.setText(this.pushUrlSource.format(true));
      getEditorChecker().registerCheckingEditor(this.pushUrlField, this);
    }
  
    // A null backgroundPoll leaves out the checkbox, and okPressed then stores false.
    if (this.backgroundPoll != null) {
      BackgroundPollProperty property = new BackgroundPollProperty();
      this.backgroundPollCheckbox = new CheckBox("Perform background Poll or Fetch", property, content);
      this.backgroundPollCheckbox.setSelected(this.backgroundPoll);
      if (this.initialPushUrl != null) {
        property.setValue(this.initialPushUrl);
      }
    }
    
    // One shared ButtonArgs is passed to every present field so they align together.
    ButtonArgs buttonArgs = ButtonArgs.create();
    urlField.align(buttonArgs);
    if (pushUrlField != null) {
      pushUrlField.align(buttonArgs);
    }
    if (backgroundPollCheckbox != null) {
      backgroundPollCheckbox.align(buttonArgs);
    }
    
    // layout
    GridBuilder builder = GridBuilder.create(content);
    // Two columns: labels, then a growing column holding each field; the checkbox row gets extra
    // spacing.
    builder.labelColumn();

    builder.growColumn();
    builder.firstRow();
    builder.addField(this.urlField, builder.lastColumn(), 0);
    if (this.pushUrlField != null) {
      builder.nextRow();
      builder.addField(this.pushUrlField, builder.lastColumn(), 0);
    }
    if (this.backgroundPollCheckbox != null) {
      builder.nextRowSpaced();
      builder.add(this.backgroundPollCheckbox.getControl(), builder.lastColumn(), 0,
          1, 3, Alignment.CENTER, Alignment.BEGIN);
    }
    
    return content;
  }

  @Override
  protected void okPressed() {
    // Values are copied before super.okPressed runs, and an empty push URL is stored as null.
    currentUrl = this.urlField.getText();
    currentPushUrl = this.pushUrlField != null ? TextUtil.emptyToNull(this.pushUrlField.getValue()) : null;
    backgroundPoll = backgroundPollCheckbox != null && backgroundPollCheckbox.isSelected();
    
    super.okPressed();
  }

  @NotNull
  public String getRemoteName() {
    // Returns the URL text captured at OK, not a remote name.
    return currentUrl;
  }

  @Nullable
  public String getPushUrl() {
    return currentPushUrl;
  }

  public boolean isBackgroundPoll() {
    return backgroundPoll != null && backgroundPoll;
  }
  
  public boolean isUrlChanged() {
    // Also true when the original URL was null and any text was entered.
    return !Objects.equals(currentUrl, this.originalUrl);
  }
}
