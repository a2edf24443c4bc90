/*
 * Toolbar push action that also paints a small count badge beside its icon. updateTitle refreshes
 * the count from the view state, and setCount stores it, notifying only on a change. draw turns a
 * nonzero count into a painted label, and getKey turns it into a text key. Running the action
 * pushes the checked-out branch through PushHelper, or shows a notice when there is none.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushCountLabel extends PatchActionBase implements ToolbarItemPainter
{

    public static void drawCountLabel(String content, int barX, int barY, int barWidth, int barHeight, int iconWidth,
            int font, boolean active, org.eclipse.swt.graphics.GC gc)
    {

        // The label starts a quarter of the spare icon width past the bar's right edge and 2
        // pixels below the bar; for iconWidth 24 and barWidth 16, margin is 2, so x is barX + 18.
        int margin = (iconWidth - barWidth) / 4;
        RoundedLabelPainter
                .paintLabel(content, barX + barWidth + margin, barY + barHeight + 2, font, (foreground, background, labelGc) -> {
                    // Active and inactive labels each choose between two fill colors, depending on
                    // what GcState.isLight reports for the painter's colors; the text keeps the
                    // painter's foreground.
                    if (active) {
                        if (GcState.isLight(foreground, background)) {
                            labelGc.setBackground(new Color(242, 182, 61));
                        } else {
                            labelGc.setBackground(new Color(224, 150, 0));
                        }
                    } else if (GcState.isLight(foreground, background)) {
                        labelGc.setBackground(new Color(100, 100, 100));
                    } else {
                        labelGc.setBackground(new Color(208, 208, 208));
                    }
                    labelGc.setForeground(foreground);
                }, gc
        );
    }

    private int count;

    public PushCountLabel(ActionHost host)
    {

        super(host);
    }


    @Override
    protected boolean isEnabled(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        Model model = ctx.getModel();
        // Enabled only when an item is selected and the selection kind is NORMAL.
        return (model.getSelectedItem() != null && model.getSelectionKind() == OperationState.NORMAL);
    }


    @Override
    protected void execute(@NotNull RepositoryViewState ctx, @NotNull ActionContext actionContext)
    {

        Model model = ctx.getModel();
        RefSnapshot refs = ctx.getRefSnapshot();
        // A missing ref snapshot is handled the same way as a missing current branch.
        Branch head = (refs != null) ? refs.getHead() : null;
        if (head == null) {
            NoticeDialogs.showNotice("stdPushNoCurrentBranch", "Push", "Can't push without a current branch",
                    "First check out the branch you want to push.", false, actionContext.getEnvironment().getShell()
            );
            return;
        }
        PushHelper.push(head, model, refs, actionContext, getUiContext());
    }

    @Override
    protected void updateTitle(@Nullable RepositoryViewState ctx, @Nullable ActionContext environment)
    {

        super.updateTitle(ctx, environment);
        // With no view state the count is reset to 0, which makes draw and getKey produce nothing.
        if (ctx == null) {
            setCount(0);
            return;
        }
        setCount(ctx.getPushCount());
    }


    @Override
    public void draw(int barX, int barY, int barWidth, int barHeight, int smallMargin, int iconWidth,
            org.eclipse.swt.graphics.GC gc, Display display)
    {

        if (this.count == 0) {
            return;
        }
        String str = String.valueOf(this.count);
        // The measured value is passed on as the label's font argument.
        int height = GcState.measure(display);
        drawCountLabel(str, barX, barY, barWidth, barHeight, iconWidth, height, isActive(), gc);
    }

    @Override
    @Nullable
    public String getKey()
    {

        // Yields, for example, "1 commit pushable" or "3 commits pushable", and no key when the
        // count is zero.
        if (this.count == 0) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        key.append(this.count);
        key.append(" commit");
        if (this.count > 1) {
            key.append("s");
        }
        key.append(" pushable");
        return key.toString();
    }

    private void setCount(int count)
    {

        // Returning early on an equal value keeps notifyChanged from firing when nothing changed.
        if (count == this.count) {
            return;
        }
        this.count = count;
        notifyChanged();
    }
}
