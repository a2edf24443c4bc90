/*
 * Lets the user pick one branch from a list sorted by name, and offers a static rule for choosing
 * a sensible default branch. The constructor checks and sorts the branches. createControl then
 * fills a BranchListWidget with them and preselects the initial branch. onOk copies the list's
 * selection into the field that getSelected returns, so that field holds the user's choice only
 * once OK is pressed.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchSelectDialog extends SubmoduleDialog {
    private final List<Branch> sortedBranches;
    private final String prompt;
    private LabelColumnBase list;
    private Branch selected;

    // Prefers the given branch, then a remote branch whose name ends with the template's name
    // (the one with the fewest '/' wins), then the first remote branch, then the first entry.
    @NotNull
    public static Branch pickBest(Branch template, @Nullable Branch preferred, List<Branch> branches) {
        // The leading slash means only a whole last segment matches: for template local name main,
        // origin/main matches but origin/xmain does not.
        String remoteText = "/" + template.getLocalName();
        Branch match = null;
        Branch fallback = null;
        Branch second = null;
        Iterator<Branch> iterator = branches.iterator();

        // The inner loop handles one branch per pass, and each break just re-enters it, so
        // together they make a single pass that ends only at the return chain.
        while(true) {
            Branch branch;
            while(true) {
                if(!iterator.hasNext()) {
                    if(match != null) {
                        return match;
                    } else if(fallback != null) {
                        return fallback;
                    } else if(second != null) {
                        return second;
                    } else {
                        // An empty list makes getFirst throw NoSuchElementException here.
                        return branches.getFirst();
                    }
                }

                branch = iterator.next();
                // If the preferred branch occurs more than once, the last equal entry is the one
                // kept.
                if(preferred != null && Objects.equals(preferred, branch)) {
                    match = branch;
                } else if(branch.isRemote()) {
                    String name = branch.getName();
                    if(name.endsWith(remoteText)) {
                        // Ties keep the earlier branch: origin/main (one slash) stays ahead of a
                        // later up/fork/main (two) and of any later one-slash match.
                        if(fallback != null && Comparators.compare(StringUtil.count((CharSequence)name, '/'), StringUtil.count((CharSequence)fallback.getName(), '/')) >= 0) {
                            continue;
                        }

                        fallback = branch;
                        break;
                    }

                    // Keeps only the first remote branch that does not end with the suffix.
                    if(second == null) {
                        second = branch;
                    }
                    break;
                }
            }
        }
    }

    public BranchSelectDialog(@Nullable Branch selected, @NotNull Collection<Branch> branches, @NotNull String caption, @NotNull String okLabel, @NotNull String cancelLabel, @NotNull String prompt, @NotNull UiContext ctx) {
        super(268437600, "sgSelectBranch", okLabel, cancelLabel, ctx);

        // The list must be non-empty, and any initial selection must be one of its entries.
        Assertions.check(branches.size() > 0);
        Assertions.check(selected == null || branches.contains(selected));
        this.selected = selected;
        // Rows are ordered by full branch name whatever order the caller's collection has.
        this.sortedBranches = Lists.sortedCopy(branches, KeyComparators.byKey((Function<Branch, String>) branch -> branch.getName()));
        this.prompt = prompt;
        this.setCaption(caption);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite content = Composites.create(parent);
        this.list = new BranchListWidget(this, this.prompt, content);
        this.list.setItems(this.sortedBranches);
        if(this.selected != null) {
            this.list.select(this.selected);
        }

        Layouts.forComposite(content).add(this.list.getControl());
        return content;
    }

    @Override
    protected void onOk() {
        // Stores the list's selection where getSelected reads it; a cancel leaves the initial
        // branch there instead.
        this.selected = (Branch)this.list.getSelection();
        super.onOk();
    }

    @NotNull
    public Branch getSelected() {
        return this.selected;
    }

}
