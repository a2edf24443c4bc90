package norterex;

import com.miratra.norterex.TextStyles;

import org.jetbrains.annotations.NotNull;

/**
 * A separator line between groups of items in the details of a reference.
 */
final class DetailSeparatorItem implements IBadge {
    @Override
    public void appendTo(@NotNull TextBuilder builder) {
        builder.appendLineBreaks(1);
        builder.append("\u2500".repeat(20), TextStyles.SECONDARY);
    }
}
