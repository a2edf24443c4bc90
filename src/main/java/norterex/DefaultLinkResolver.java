package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public class DefaultLinkResolver implements LinkResolver {

  public Object resolveLink(Commit commit, int x, int y, ContextResolver contextResolver, @NotNull GraphPanel graphPanel,
                            @NotNull LinkSelection selection, int limit) {
    ApiPair refInfo = commit.getRefRow().findRefAt(limit);

    if (refInfo != null) {
      SegmentType segmentType = (SegmentType) refInfo.second;
      GraphLayer layer = (GraphLayer) refInfo.first;
      if (segmentType == SegmentType.ARROW_UP) {
        Commit modelNode = (Commit) layer.getSource().getCommit();
        return selection.isSelected(modelNode) ? modelNode : null;
      }
      if (segmentType == SegmentType.ARROW_DOWN) {
        Commit modelNode = (Commit) layer.getTarget().getCommit();
        return selection.isSelected(modelNode) ? modelNode : null;
      }
    }

    int rowHeight = graphPanel.rowHeight();
    return contextResolver.resolve(commit, new Point(x, rowHeight / 2));
  }

  @Override
  public Object getLinkId(Linkable linkable, int n, int n2, ContextResolver contextResolver, @NotNull GraphPanel graphPanel,
                          @NotNull LinkSelection selection, int n3) {
    return resolveLink((Commit) linkable, n, n2, contextResolver, graphPanel, selection, n3);
  }
}
