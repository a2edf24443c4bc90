/*
 * Settings panel for the GitHub model provider. It shows a single wrapped label and collects no
 * input, so enabling and refresh do nothing. Its configuration is built only from the provider's
 * base URI and a fixed model name.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class GitHubProvider extends AbstractProviderPanel {

    public GitHubProvider(@NotNull PanelContainer container, @NotNull ButtonArgs args) {
      super("GitHub", LlmProvider.GITHUB, container, args);
      rebuildPanel();
  }

    @Override
    protected void buildPanel(@NotNull Composite parent, @NotNull ButtonArgs args) {
      // The width hint scales with the font: for example, an average character width of 7 gives
      // 2800.
      int hint = 400 * GcState.averageCharWidth(parent);
      Control label = LabelFactory.createLabel("Your GitHub credentials from the Hosting Provider configuration will be used. There is nothing more to set up here.", UiThread.getFontSettings().getBodyFont(), hint, parent, LabelStyle.DEFAULT);
      GridBuilder layout = GridBuilder.of(parent);
      layout.newRow();
      layout.add(label, layout.currentRow(), 0);
  }

    /**
     * There are no input controls, so there is nothing to enable, disable or reset.
     */
    @Override
    public void setEnabled(boolean enabled) {
  }

    @Override
    public void refresh() {
  }

    @Override
    @NotNull
    public ConfigurationFactory buildConfig() {
        LlmProvider githubProvider = LlmProvider.GITHUB;
        // Built from constant values only; assertNotNull requires LlmProvider.GITHUB to report a
        // base URI at the moment buildConfig runs.
        ConsentStore settings = new ConsentStore(
                "github",
                githubProvider,
                Assertions.assertNotNull(githubProvider.getBaseUri()),
                null, null, null,
                "openai/gpt-4.1",
                null, Map.of());
        // The context argument is unused; every call of the factory wraps the same settings
        // object.
        return context -> new AiConfiguration(settings, null, false);
  }
}
