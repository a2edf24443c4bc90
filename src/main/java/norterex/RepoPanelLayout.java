/*
 * Lays out the panel from top to bottom in a column totalWidth wide that starts at originX. First
 * comes a band with the title and the local repository list, then the filter row with the optional
 * obsolete link, then the table, with the select-obsolete link at the bottom.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

class RepoPanelLayout extends Layout {

    final Label title;
    final Control filterControl;
    final Control linkControl;
    final Control listControl;
    final RepoFilterPanel panel;

    RepoPanelLayout(RepoFilterPanel panel, Label title, Control filter, Control link, Control list) {
        super();
        this.panel = panel;
        this.title = title;
        filterControl = filter;
        linkControl = link;
        listControl = list;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // Reports a fixed 100 by 100 size whatever the hints are.
        return new Point(100, 100);
    }

    protected void layout(Composite composite, boolean flushCache) {
        final int scale = FontUtil.getScale(composite);
        final int gap = Spacing.get().getVerticalGap() * scale;
        final Point size = composite.getSize();

        final Point titleSize = Sizes.preferredSize(title);
        final Point listSize = Sizes.preferredSize(panel.localRepoList.getControl());
        final int columnWidth = 300 * scale;
        final int rowHeight = Math.max(titleSize.y, listSize.y);
        final int totalWidth = titleSize.x + columnWidth + listSize.x;
        // Centres the column, clamped between 0 and columnWidth times scale. At scale 1 with title
        // 120, list 80 and a panel 1000 wide, totalWidth is 500 and originX is 250. A panel 400
        // wide gives 0.
        final int originX = Math.max(0, Math.min(columnWidth * scale, (size.x - totalWidth) / 2));
        Sizes.place(title, titleSize.x, titleSize.y, originX, 0, totalWidth, rowHeight, Alignment.END, Alignment.BEGIN);
        Sizes.place(panel.localRepoList.getControl(), listSize.x, listSize.y, originX, 0, totalWidth, rowHeight, Alignment.END, Alignment.END);

        int filterY = rowHeight + gap;
        final Point filterSize = Sizes.preferredSize(filterControl);
        final Point linkSize = Sizes.preferredSize(panel.obsoleteLink);
        final int filterRowHeight = Math.max(filterSize.y, linkSize.y);
        // While the link is visible, the filter gives up the link's width plus one horizontal gap.
        if (panel.obsoleteLink.isVisible()) {
            Sizes.place(filterControl, totalWidth - linkSize.x - Spacing.get().getHorizontalGap() * scale, filterSize.y, originX, filterY, totalWidth, filterRowHeight, Alignment.CENTER, Alignment.BEGIN);
            Sizes.place(panel.obsoleteLink, linkSize.x, linkSize.y, originX, filterY, totalWidth, filterRowHeight, Alignment.CENTER, Alignment.END);
        } else {
            Sizes.place(filterControl, totalWidth, filterSize.y, originX, filterY, totalWidth, filterRowHeight, Alignment.CENTER, Alignment.FILL);
        }

        int listY = filterY + filterRowHeight + gap;
        // For height 600, gap 5, rowHeight 20, filter row 24 and link height 18, listY is 54 and
        // the link ends at 595. size.y then becomes 572, so the table is 518 tall, ends at 572 and
        // starts at listY.
        size.y -= gap;
        final Point selectLinkSize = Sizes.preferredSize(linkControl);
        Sizes.place(linkControl, selectLinkSize.x, selectLinkSize.y, originX, 0, totalWidth, size.y, Alignment.END, Alignment.BEGIN);
        size.y -= selectLinkSize.y + gap;
        Sizes.place(listControl, totalWidth, size.y - listY, originX, 0, totalWidth, size.y, Alignment.END, Alignment.FILL);
    }
}
