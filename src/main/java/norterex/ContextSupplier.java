/*
 * Adapts a StandardFrame and a fixed UiContext to CompletionCallback. The project config is always
 * the UiContext given at construction, while each call for a session or license info goes to the
 * frame's context2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ContextSupplier implements CompletionCallback {
  final StandardFrame frame;
  final UiContext uiContext;

  ContextSupplier(StandardFrame frame, UiContext uiContext) {
    this.frame = frame;
    this.uiContext = uiContext;
  }

  @NotNull
  @Override
  public UiContext getProjectConfig() {
    return this.uiContext;
  }

  @NotNull
  @Override
  public GitRepoContext getSession(boolean forceNew) {
    // forceNew is passed through, together with this supplier's own UiContext.
    GitRepoContext session = frame.context2.getSession(forceNew, getProjectConfig());
    return session;
  }

  @NotNull
  @Override
  public LicenseInfo getState() {
    LicenseInfo serverProxy = frame.context2.getLicenseInfo();
    return serverProxy;
  }
}
