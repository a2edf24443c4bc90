package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the main and the optional common-root refresh controller of a registered root.
 */
class RootControllers
{
  final RefreshRoot mainController;
  /**
   * Null when the root has no separate common-root controller; check before use.
   */
  final RefreshRoot commonRootController;

  protected RootControllers (
    final @NotNull RefreshRoot mainController,
    final @Nullable RefreshRoot commonRootController)
  {
    this.mainController = mainController;
    this.commonRootController = commonRootController;
  }

}
