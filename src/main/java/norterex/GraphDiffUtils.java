/*
 * Static helpers that detach lists of handlers and run a line diff between two text spans.
 * applyChanges first checks that each line list has a handler list of equal size and detaches
 * every handler in both handler lists. It then joins each span into newline-terminated text and
 * diffs the two texts with a differ from the config source. Finally it feeds the resulting patches
 * to the handler at the matching index on each side.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphDiffUtils {
    public static void disposeLists(@Nullable List disposables, @Nullable List replacements) {
        // Either list may be null and is then skipped.
        if (disposables != null) {
            GraphDiffUtils.disposeEach(disposables);
        }
        if (replacements != null) {
            GraphDiffUtils.disposeEach(replacements);
        }
    }

    public static void applyChanges(TreeChange change, List currentList, List replacementList, List previousList, List previousReplacements, @NotNull DiffConfigSource configSource) {
        if (configSource == null) {
            GraphDiffUtils.reportNull(0);
        }
        Assertions.check(previousList.size() == previousReplacements.size());
        Assertions.check(currentList.size() == replacementList.size());
        GraphDiffUtils.disposeEach(replacementList);
        GraphDiffUtils.disposeEach(previousReplacements);
        LineSpan currentSpan = change.getCurrent();
        LineSpan previousSpan = change.getBefore();
        TextLines currentInput = GraphDiffUtils.joinLines(currentList, currentSpan);
        TextLines previousInput = GraphDiffUtils.joinLines(previousList, previousSpan);
        // When either span yields no lines, nothing is diffed or dispatched, though the handlers
        // above were already detached.
        if (currentInput.isEmpty() || previousInput.isEmpty()) {
            return;
        }
        TextInput left = TextInput.of(currentInput, ParentRef.None);
        TextInput right = TextInput.of(previousInput, ParentRef.None);
        Differ differ = configSource.getProvider().create(false);
        PatchSet patchSet = null;
        try {
            TextDiff diff = differ.compare(left, right, DiffOptions.DEFAULT);
            ArrayList<TextDiffEntry> entries = new ArrayList<TextDiffEntry>();
            if (diff != null) {
                entries.add(new TextDiffEntry(currentSpan.getStartLine(), previousSpan.getStartLine(), diff));
            }
            patchSet = new PatchSet(entries);
        }
        catch (CancelledException e) {
            throw new GitRuntimeException(e);
        }
        // The first callback looks up its handler in replacementList and the second in
        // previousReplacements, each by the index it is given; both list sizes are passed along.
        patchSet.forEachPatch((index, patch) -> {
            LinePatchHandler currentTarget = (LinePatchHandler)replacementList.get(index);
            currentTarget.handle(patch);
        }, (index, patch) -> {
            BlockHandler previousTarget = (BlockHandler)previousReplacements.get(index);
            previousTarget.handle(patch);
        }, replacementList.size(), previousReplacements.size());
    }

    private static void disposeEach(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Detachable detachable = (Detachable)iterator.next();
            // Each element must be Detachable or the cast fails; detach is called with null.
            detachable.detach(null);
        }
    }

    private static TextLines joinLines(List lineHandlers, LineSpan lineSpan) {
        ArrayList<String> lines = new ArrayList<String>();
        for (int line = lineSpan.getStartLine(); line <= lineSpan.getEndLine(); ++line) {
            String currentLine = (String)lineHandlers.get(line);
            // Lines must arrive without their own CR or LF, since exactly one LF is appended per
            // line.
            Assertions.check(!currentLine.endsWith("\r") && !currentLine.endsWith("\n"));
            lines.add(currentLine + "\n");
        }
        return TextLines.of(lines);
    }

    private static /* synthetic */ void reportNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "5");
        throw new IllegalArgumentException(string);
    }
}
