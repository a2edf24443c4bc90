/*
 * Marks a group of incoming items with a badge and a grey header suffix built from the provider's
 * icon and names.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class IncomingItemGroup
    extends ItemGroupBase {

  private final Provider objectType;

  public IncomingItemGroup(@NotNull final Provider objectType) {
    this.objectType = objectType;
  }

  @Override
  public void collectItems(
      @NotNull final List<IBadge> items,
      @NotNull final DateFormats dateFormats) {
    // Adds exactly one badge to the caller's list on each call.
    items.add(BadgeRenderer.create(objectType.getIcon(), "Incoming " + objectType.getTitle
        () + "(s)"));
  }

  @Override
  public void writeHeaderSuffix(@NotNull final TextBuilder sb) {
    // Example: a plural name "pull requests" appends " (incoming pull requests)" in the secondary
    // color.
    sb.append(" (incoming " + objectType.getPluralName() + ")",
        new TextStyle(ColorPalette.SECONDARY));
  }
}
