/*
 * Provider controller bound to the action host's current repository. setSelection caches the
 * repository's diff stats and a ServiceContext wrapper, or clears both when there is no context,
 * and then calls updateState. computeState resolves the provider selection from these cached
 * values and returns EMPTY until a context exists. Provider lookups read the host's live context
 * instead, and updateView passes the host's selected item to the callback.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderSelectionModel extends AbstractProviderController
{
	private final ProviderRegistry providers;
	private final Consumer    aCallBack;

	@Nullable
	private ServiceContext        	serviceContext;
	@Nullable
	private DiffStats 		 		diffStats;
	private ActionHost 				host;

	public ProviderSelectionModel(
		AppServices appServices,
		ActionHost host,
		ProviderRegistry providers,
		Consumer callBack,
		UiContext ctx)
	{
		super(appServices, ctx);

		this.providers = providers;
		this.aCallBack = callBack;

		// Selecting the host in the constructor means the cached values and state reflect the host
		// from construction on.
		this.setSelection(host);
	}

	@Nullable
	@Override
	protected ServiceContext getRepositoryHandle()
	{
		return this.serviceContext;
	}

	@Override
	protected boolean matchesProvider(Object variant, RepoRef repo)
	{
		return false;
	}

	@Override
	@NotNull
	protected Provider getProviderEntry(Object variant)
	{
		// Without a context the NONE provider is returned instead of null, keeping the @NotNull
		// contract.
		if (this.host.getContext() == null)
			return Provider.NONE;
		Provider provider = this.providers.findPlatform(this.host.getContext().getRepository());
		return provider;
	}

	@Nullable
	@Override
	protected ProviderAuth findProvider(Object variant)
	{
		if (this.host.getContext() == null)
			return null;
		return this.providers.findAuth(this.host.getContext().getRepository());
	}

	@Override
	protected void invalidateView()
	{
	}

	@Override
	@NotNull
	protected ProviderSelection computeState()
	{
		if (this.serviceContext == null)
		{
			return ProviderSelection.EMPTY;
		}
		// Combines the serviceContext and diffStats cached by the last setSelection with the
		// inherited repository field.
		ProviderSelection providerSelection = CommitLinker.computeResolution(this.serviceContext, this.repository, this.diffStats);
		return providerSelection;
	}

	@Override
	public void onAssignmentClicked(@NotNull ProviderSiteInfo entry)
	{
		super.onAssignmentClicked(entry);
	}

	@Override
	protected void updateView()
	{
		// The callback is skipped when nothing is selected.
		if (this.host.getSelectedItem() != null)
			this.aCallBack.accept(this.host.getSelectedItem());
	}

	@Nullable
	@Override
	protected DiffStats getRemoteSource()
	{
		return this.diffStats;
	}

	public void fillMenuFor(@NotNull RefStorage remote, MenuBuilder builder)
	{
		this.buildRemoteMenu(remote, AbstractMenuCollector.create(builder));
	}

	/**
	 * Must be called on each host change, as OpenInBrowserAction.refreshState does, to keep the
	 * cached values in step with the host's context.
	 */
	public void setSelection(ActionHost host)
	{
		this.host = host;
		if (host.getContext() != null)
		{
			this.diffStats = host.getContext().getRepository().getDiffStats();
			this.serviceContext = ServiceContext.wrap(host.getContext().getRepository());
		}
		else
		{
			this.diffStats = null;
			this.serviceContext = null;
		}
		this.updateState();
	}
}
