/*
 * Manages the name field for a remote. It replaces illegal characters as they are typed, proposes
 * a name from a URL, and validates the final name against existing remote names. setSuggestedName
 * chooses between editing a new name and showing an existing remote's name disabled, and that
 * choice decides how validation treats taken names.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteNameInput {

  /**
   * Space, slash and backslash are illegal in a remote name.
   */
  private static final InvalidCharPredicate INVALID_CHAR_CHECKER = c -> " /\\".indexOf(c) >= 0;

  /**
   * Captures the last path segment, ignoring one trailing slash; "C:/repos/proj/" gives "proj".
   */
  private static final Pattern PATH_NAME_PATTERN = Pattern.compile(".*/([^/]+?)/?");

  private final Set existingNames;
  @NotNull
  private final RemoteInfo remotes;
  
  @Nullable
  private String originalName;
  
  private LabeledField nameField;

  public RemoteNameInput(@NotNull RemoteInfo remotes) {
    this.remotes = remotes;
    
    this.existingNames = new HashSet();
    for (RefStorage remote : remotes.getRemotes()) {
      this.existingNames.add(remote.getName());
    }
  }
  
  public LabeledField createField(@NotNull String label, @NotNull Composite composite, @Nullable String location) {
    Assertions.assertTrue(nameField == null);
    
    nameField = LabeledField.create(label, composite);
    // Illegal characters in typed or pasted text are replaced before they reach the field.
    nameField.getTextControl().addListener(SWT.Verify, event -> event.text = StringUtil.replaceInvalid(event.text, INVALID_CHAR_CHECKER));
    nameField.setText(location);
    return nameField;
  }

  public void setSuggestedName(@NotNull Location url) {
    RefStorage remote = RemoteInfo.findRemoteEntry(url, remotes);
    // When the URL already belongs to a remote, its name is recorded as originalName, which later
    // lets validation accept that taken name.
    if (remote != null) {
      // existing remote: show its name, but disabled
      String name = remote.getName();
      nameField.setText(name);
      originalName = name;
      nameField.setEnabled(false);
    } else {
      originalName = null;
      nameField.setText(suggestNameFromUrl(url.toString(), existingNames));
      nameField.setEnabled(true);
    }
  }

  public boolean isNameFree() {
    return nameField.getValue() == null;
  }
  
  @NotNull
  public String getName() throws ValidationException {
    String name = nameField.getValue();
    if (name == null) {
      throw new ValidationException();
    }
    validateName(name);
    return name;
  }
  
  @NotNull
  public String getNameUnchecked() {
    String name;
    try {
      name = getName();
    } catch (ValidationException ex) {
      // A failed check is rethrown as an unchecked IllegalBlockStateException.
      throw new IllegalBlockStateException(ex);
    }
    
    return name;
  }
  
  public void attachSuggester(@NotNull LabeledField urlField) {
    // The suggester wires itself to the fields in its constructor, so the instance is not kept.
    new RemoteNameSuggester(urlField, nameField, existingNames);
  }
  
  private void validateName(@Nullable String name) throws ValidationException {
    if (name == null) {
      throw new ValidationException();
    }
    
    for (int i = 0; i < name.length(); i++) {
      char charAt = name.charAt(i);
      if (INVALID_CHAR_CHECKER.isInvalid(charAt)) {
        throw new ValidationException("The name contains illegal characters.");
      }
    }
    
    // A new name must not match an existing remote; for an existing remote, the name must be one
    // of the known names.
    if (originalName == null && existingNames.contains(name)) {
      throw new ValidationException("This name is already in use.");
    }
    if (originalName != null) {
      Assertions.assertTrue(existingNames.contains(name));
    }
  }

  @Nullable
  static String suggestNameFromUrl(@NotNull String text, @NotNull Set existingNames) {
    String suggestion;
    String host = Location.parse(text).getHost(false);
    if (host != null) {
      String stripped = host;
      
      // strip "www." prefix
      if (stripped.startsWith("www.")) {
        stripped = stripped.substring("www.".length());
      }
      
      // strip the last domain suffix
      int i = stripped.lastIndexOf('.');
      if (i > 0) {
        stripped = stripped.substring(0, i);
      }
      
      // strip user name and port
      i = stripped.indexOf('@');
      // If '@' is missing, i is -1, so the search starts at 0 and the substring begins at index 0.
      int j = stripped.indexOf(':', i);
      if (j < 0) {
        j = stripped.length();
      }
      suggestion = stripped.substring(i + 1, j);
    } else {
      Matcher matcher = PATH_NAME_PATTERN.matcher(text.replace('\\', '/'));
      suggestion = matcher.matches() ? matcher.group(1) : null;
    }
    
    // A suggestion equal to an existing remote name is dropped, and null is returned.
    if (suggestion == null || existingNames.contains(suggestion)) {
      return null;
    }
    return suggestion;
  }
}
