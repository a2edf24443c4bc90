/*
 * Abstract view that shows one clickable link and keeps the current repository snapshot, passing
 * each new snapshot to registered listeners. createContents must run before hide or showLink,
 * because those use the widget and composite it creates. The url stored by showLink is read by
 * LinkWidget when the link is clicked.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LinkPanel extends ViewBase
{
	@NotNull final LinkOpener linkOpener;
	private LinkWidget linkWidget;
	private Composite composite;
	String url;
	private final List<Consumer<RepositorySnapshot>> listeners = new ArrayList<>();
	@Nullable private RepositorySnapshot snapshot;

	protected LinkPanel(@NotNull ViewTitle title, @NotNull ViewModel viewType, @Nullable ConfigStore pluginSettings, @NotNull ViewHost factory, @NotNull LinkOpener linkOpener)
	{
		super(title, viewType, pluginSettings, factory);
		this.linkOpener = linkOpener;
	}

	@Override
	protected final ApiPair createContents(@NotNull Composite parent)
	{
		composite = CompositeFactory.createComposite(parent);
		ControlHolder holder = ControlHolder.of(composite);

		linkWidget = new LinkWidget(this);
		RowBuilder builder = RowBuilder.of(composite);
		builder.begin();
		builder.add(linkWidget.createLink(composite));
		builder.end();
		builder.bind(holder.getControl());
		return new ApiPair(holder, composite);
	}

	public void addListener(@NotNull Consumer<RepositorySnapshot> listener)
	{
		listeners.add(listener);
	}

	@Nullable public RepositorySnapshot getSnapshot()
	{
		return snapshot;
	}

	/** Shows the refs of another repository state and tells the listeners. */
	public void setSnapshot(@Nullable RepositorySnapshot snapshot)
	{
		this.snapshot = snapshot;
		// Iterates over a copy, so a listener can add listeners during the call without breaking
		// the loop.
		for (Consumer<RepositorySnapshot> listener : new ArrayList<>(listeners))
			listener.accept(snapshot);
	}

	public void hide()
	{
		linkWidget.link.setVisible(false);
		// requestLayout lets the row reflow around the now hidden link.
		composite.requestLayout();
	}

	public void showLink(@NotNull String text, @NotNull String url)
	{
		this.url = url;
		linkWidget.link.setVisible(true);
		// The whole text is wrapped in one anchor, so the entire label acts as the link.
		linkWidget.link.setText("<a>" + text + "</a>");
		composite.requestLayout();
	}
}
