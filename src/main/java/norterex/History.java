package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a file in the revision the blame view currently shows.
 */
public class History {
    private final List<String> lines = new ArrayList<>();
    final TableModel tableModel = new TableModel(lines);

    public void setLines(@NotNull List<String> lines) {
        this.lines.clear();
        this.lines.addAll(lines);
    }

    public int getLineCount() {
        return lines.size();
    }

    @NotNull
    public List<String> getLines() {
        return lines;
    }
}
