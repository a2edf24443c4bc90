/*
 * Command that opens the preferences through the given launcher with the stored UI context;
 * createAction sets its fixed title and description, and run defers to Command.run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PreferencesAction extends Command implements Runnable {
  private final PreferencesLauncher source;
  private final UiContext context;

  public static Command createAction(PreferencesLauncher host, UiContext context) {
    PreferencesAction action = new PreferencesAction(host, context);
    action.setTitle(PreferencesStrings.getTitle());
    action.setDescription(PreferencesStrings.getDescription());
    return action;
  }

  public PreferencesAction(@NotNull PreferencesLauncher source, @NotNull UiContext context) {
    this.source = source;
    this.context = context;
  }

  @Override
  public void run() {
    super.run();
  }

  @Override
  protected void runAction() {
    source.open(null, context);
  }
}
