package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The command that puts the sorting of the working tree window's file table back to its default.
 */
final class SettingsCommand extends Command {
    @NotNull
    private final FileTableState tableState;

    SettingsCommand(@NotNull FileTableState tableState) {
        super(Translations.get("Reset Sorting"));
        this.tableState = tableState;
    }

    @NotNull
    @Override
    public String getKey() {
        return "resetTableSorting";
    }

    @Override
    protected boolean isAvailable() {
        return tableState.getSortColumn() != null;
    }

    @Override
    protected void perform() {
        tableState.setSort(null, true);
    }
}
