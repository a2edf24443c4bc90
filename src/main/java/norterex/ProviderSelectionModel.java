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
	private DiffStats 		 		saveInfo;
	private ActionHost 				selection;

	public ProviderSelectionModel(
		AppServices appServices,
		ActionHost selection,
		ProviderRegistry providers,
		Consumer callBack,
		UiContext ctx)
	{
		super(appServices, ctx);

		this.providers = providers;
		this.aCallBack = callBack;

		this.setSelection(selection);
	}

	@Nullable
	@Override
	protected ServiceContext getRepositoryHandle()
	{
		return this.serviceContext;
	}

	@Override
	protected boolean matchesProvider(Object variant, RepoRef remote)
	{
		return false;
	}

	@Override
	@NotNull
	protected Provider getProviderEntry(Object variant)
	{
		if (this.selection.getContext() == null)
			return Provider.NONE;
		Provider provider = this.providers.findPlatform(this.selection.getContext().getRepository());
		return provider;
	}

	@Nullable
	@Override
	protected ProviderAuth findProvider(Object variant)
	{
		if (this.selection.getContext() == null)
			return null;
		return this.providers.findAuth(this.selection.getContext().getRepository());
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
		ProviderSelection providerSelection = CommitLinker.computeResolution(this.serviceContext, this.repository, this.saveInfo);
		return providerSelection;
	}

	@Override
	public void onAssignmentClicked(@NotNull ProviderSiteInfo provider)
	{
		super.onAssignmentClicked(provider);
	}

	@Override
	protected void updateView()
	{
		if (this.selection.getSelectedItem() != null)
			this.aCallBack.accept(this.selection.getSelectedItem());
	}

	@Nullable
	@Override
	protected DiffStats getRemoteSource()
	{
		return this.saveInfo;
	}

	public void fillMenuFor(@NotNull RefStorage managerCommand, MenuBuilder builder)
	{
		this.buildRemoteMenu(managerCommand, AbstractMenuCollector.create(builder));
	}

	public void setSelection(ActionHost repositoryView)
	{
		this.selection = repositoryView;
		if (repositoryView.getContext() != null)
		{
			this.saveInfo = repositoryView.getContext().getRepository().getDiffStats();
			this.serviceContext = ServiceContext.wrap(repositoryView.getContext().getRepository());
		}
		else
		{
			this.saveInfo = null;
			this.serviceContext = null;
		}
		this.updateState();
	}
}
