package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

/**
 * What a provider shows of itself in the provider selection: its icon.
 */
public interface ProviderMetadata {
  @Nullable
  Image getIcon();
}
