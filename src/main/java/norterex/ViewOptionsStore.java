/*
 * Keeps the file-view filter flags in memory and mirrors every change to a SettingsStore. The
 * constructor loads each flag with its default: recursive, from-submodules and unversioned files
 * default to true, the rest to false. It also removes the "viewStagedFiles" key. Each setter
 * updates its field and writes the same key at once. copyFrom copies the fields only, while copyTo
 * goes through the other instance's setters so that its store is updated too.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ViewOptionsStore implements ViewOptions
{

  private final SettingsStore preferences;
  private boolean recursive;
  private boolean fromSubmodules;
  private boolean ignoredFiles;
  private boolean renameSources;
  private boolean skipped;
  private boolean unversionedFiles;
  private boolean unchangedFiles;
  private boolean unchangedAssumed;


  public ViewOptionsStore(@NotNull SettingsStore preferences)
  {
    this.preferences = preferences;
    this.recursive = preferences.getBoolean("viewRecursive", true);
    this.fromSubmodules = preferences.getBoolean("viewFromSubmodules", true);
    this.ignoredFiles = preferences.getBoolean("viewIgnoredFiles", false);
    this.renameSources = preferences.getBoolean("viewRenameSources", false);
    this.skipped = preferences.getBoolean("viewSkipped", false);
    this.unversionedFiles = preferences.getBoolean("viewUnversionedFiles", true);
    this.unchangedFiles = preferences.getBoolean("viewUnchangedFiles", false);
    this.unchangedAssumed = preferences.getBoolean("viewUnchangedAssumed", false);

    // Runs on every construction. No field reads this key.
    preferences.remove("viewStagedFiles");
  }

  @Override
  public boolean getIgnoredFiles()
  {
    return this.ignoredFiles;
  }

  /**
   * Every setter follows this pattern: field first, then the store under the key the constructor
   * read.
   */
  public void setIgnoredFiles(boolean ignoredFiles)
  {
    this.ignoredFiles = ignoredFiles;
    this.preferences.setBoolean("viewIgnoredFiles", ignoredFiles);
  }

  @Override
  public boolean getRenameSources()
  {
    return this.renameSources;
  }

  public void setRenameSources(boolean renameSources)
  {
    this.renameSources = renameSources;
    this.preferences.setBoolean("viewRenameSources", renameSources);
  }

  @Override
  public boolean getSkipped()
  {
    return this.skipped;
  }

  public void setSkipped(boolean skipped)
  {
    this.skipped = skipped;
    this.preferences.setBoolean("viewSkipped", skipped);
  }

  @Override
  public boolean getUnversionedFiles()
  {
    return this.unversionedFiles;
  }

  public void setUnversionedFiles(boolean unversionedFiles)
  {
    this.unversionedFiles = unversionedFiles;
    this.preferences.setBoolean("viewUnversionedFiles", unversionedFiles);
  }

  @Override
  public boolean getUnchangedFiles()
  {
    return this.unchangedFiles;
  }

  public void setUnchangedFiles(boolean unchangedFiles)
  {
    this.unchangedFiles = unchangedFiles;
    this.preferences.setBoolean("viewUnchangedFiles", unchangedFiles);
  }

  @Override
  public boolean getUnchangedAssumed()
  {
    return this.unchangedAssumed;
  }

  public void setUnchangedAssumed(boolean unchangedAssumed)
  {
    this.unchangedAssumed = unchangedAssumed;
    this.preferences.setBoolean("viewUnchangedAssumed", unchangedAssumed);
  }

  public boolean getRecursive()
  {
    return this.recursive;
  }

  public void setRecursive(boolean recursive)
  {
    this.recursive = recursive;
    this.preferences.setBoolean("viewRecursive", recursive);
  }

  public boolean getFromSubmodules()
  {
    return this.fromSubmodules;
  }

  public void setFromSubmodules(boolean fromSubmodules)
  {
    this.fromSubmodules = fromSubmodules;
    this.preferences.setBoolean("viewFromSubmodules", fromSubmodules);
  }

  /**
   * Writes nothing to this instance's store, so its persisted values keep their old state until a
   * setter is called.
   */
  public void copyFrom(@NotNull ViewOptionsStore other)
  {
    this.recursive = other.recursive;
    this.fromSubmodules = other.fromSubmodules;
    this.ignoredFiles = other.ignoredFiles;
    this.renameSources = other.renameSources;
    this.skipped = other.skipped;
    this.unversionedFiles = other.unversionedFiles;
    this.unchangedFiles = other.unchangedFiles;
    this.unchangedAssumed = other.unchangedAssumed;
  }

  /**
   * Uses the setters, so all eight flags are also written to the other instance's store.
   */
  public void copyTo(@NotNull ViewOptionsStore other)
  {
    other.setRecursive(this.recursive);
    other.setFromSubmodules(this.fromSubmodules);
    other.setIgnoredFiles(this.ignoredFiles);
    other.setRenameSources(this.renameSources);
    other.setSkipped(this.skipped);
    other.setUnversionedFiles(this.unversionedFiles);
    other.setUnchangedFiles(this.unchangedFiles);
    other.setUnchangedAssumed(this.unchangedAssumed);
  }
}
