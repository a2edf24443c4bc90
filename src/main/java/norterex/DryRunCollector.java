/*
 * Collects the paths from git clean --dry-run lines that begin with "Would remove ", while still
 * passing every line to the normal output handling.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DryRunCollector extends LineOutputHandler {

    final List<String> removedPaths = new ArrayList<>();

    protected DryRunCollector(OutputMode outputMode) {
        super(outputMode);
    }

    @Override
    public void processLine(@NotNull String line) {
        if (line.startsWith("Would remove ")) {
            removedPaths.add(line.substring("Would remove ".length()));
        }

        super.processLine(line);
    }

}
