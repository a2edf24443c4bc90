package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinkHandler implements MenuContributor {
  private final GraphPanel view;
  private final ContextResolver popupResolver;
  private final LinkOpener opener;
  private final LinkResolver linkIdResolver;

  private MenuContributor delegate;

  public static LinkHandler create(
        @NotNull GraphPanel view, @NotNull LinkOpener linkOpener, @NotNull ContextResolver popupResolver,
        @NotNull SettingsStore settings, @NotNull LinkSelection selection) {
    return create(view, linkOpener, popupResolver, settings, selection, new DefaultLinkResolver());
  }

  public static LinkHandler create(
      @NotNull GraphPanel view, @NotNull LinkOpener linkOpener, @NotNull ContextResolver popupResolver,
      @NotNull SettingsStore settings, @NotNull LinkSelection selection,
      LinkResolver linkIdResolver) {
    LinkHandlingSetting setting = settings.get(21, 100, "linkHandling");
    Control control = view.getControl();
    LinkEventHandler eventProcessor = new LinkEventHandler(popupResolver, view, selection, linkIdResolver, setting, linkOpener, control);
    view.addListener(SWT.MenuDetect, eventProcessor);
    view.addListener(SWT.MouseDown, eventProcessor);
    view.addListener(SWT.MouseExit, eventProcessor);
    view.addListener(SWT.MouseMove, eventProcessor);
    view.addListener(SWT.MouseUp, eventProcessor);

    LinkHandler handler = new LinkHandler(view, popupResolver, linkOpener, linkIdResolver);
    view.setLinkHandler(handler);
    return handler;
  }

  private LinkHandler(GraphPanel view, ContextResolver popupResolver, LinkOpener opener,
                      LinkResolver linkIdResolver) {
    this.view = view;
    this.popupResolver = popupResolver;
    this.opener = opener;
    this.linkIdResolver = linkIdResolver;
  }

  @Override
  public void fillMenu(@NotNull Menu menu, @Nullable Point location) {
    Control control = view.getControl();
    if (location == null) {
      // no location: not a link
      delegate.fillMenu(menu, location);
      return;
    }

    CommentBundle cell = view.findCellAt(location.x, location.y);
    if (cell == null) {
      delegate.fillMenu(menu, location);
      return;
    }
    Linkable linkable = (Linkable) cell.linkable;
    Object linkId = linkIdResolver.getLinkId(linkable, location.x, location.y, popupResolver, view,
                                             LinkSelection.createDefault(), (Integer) cell.index);
    if (!(linkId instanceof String)) {
      delegate.fillMenu(menu, location);
      return;
    }
    MenuBuilder menuBuilder = new MenuBuilder(false, menu);
    opener.open((String) linkId, null, menuBuilder, control);
  }

  @Override
  public void refresh() {
    if (delegate != null)
      delegate.refresh();
  }

  public void setDelegate(MenuContributor delegate) {
    this.delegate = delegate;
  }

  @Nullable
  static Object resolveLink(int x, int y,
                                    ContextResolver popupResolver, @NotNull GraphPanel view,
                                    @NotNull LinkSelection selection, @NotNull LinkResolver linkIdResolver) {
    CommentBundle cell = view.findCellAt(x, y);
    if (cell == null) {
      return null;
    }

    Linkable linkable = (Linkable) cell.linkable;
    Object payload = linkIdResolver.getLinkId(linkable, x, y, popupResolver, view, selection, (Integer) cell.index);
    return payload;
  }
}
