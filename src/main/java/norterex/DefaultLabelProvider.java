package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the labels of the commands from their registration; an id that is not registered stands for itself.
 */
final class DefaultLabelProvider implements LabelProvider {
    @NotNull
    private final CommandRegistryBuilder builder;

    DefaultLabelProvider(@NotNull CommandRegistryBuilder builder) {
        this.builder = builder;
    }

    @NotNull
    @Override
    public String getLabel(@NotNull String id) {
        final CommandRegistry.Entry entry = builder.commandRegistry.lookup(id);
        return entry != null ? entry.getLabel() : id;
    }
}
