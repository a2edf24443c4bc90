/*
 * Dialog for picking one provider site for the repository, with a preview of how each remote would
 * be affected. Construction builds a name-sorted list of sites with distinct ids and preselects
 * the current site, else the first. createContents lays out the provider list and, depending on
 * how many distinct remotes exist, a per-remote table, a single sentence or a no-remote notice.
 * Selection listeners refresh that preview. onOk stores the chosen item only when a row is
 * selected, and getSelectedProvider exposes its site.
 */
package norterex;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ProviderSelectionDialog extends SubmoduleDialog {
    @NotNull
    private final List<ProviderSelectionItem> providers;
    private LabelColumnBase providerTable;
    @Nullable
    private ProviderSelectionItem selectedProvider;
    final AbstractProviderController controller;

    ProviderSelectionDialog(AbstractProviderController controller, UiContext context, boolean needsSelection) {
        // needsSelection only switches the message and icon between the warning and
        // provider-selection images; the dialog behaves the same either way.
        super(268437616, "sgProviderSelection", "Select a Provider", needsSelection ? "Multiple providers are applicable to this repository." : "Choose which provider should be used.", needsSelection ? IconRegistry.getOutputWarning().getImage() : IconRegistry.getLargeProviderSelection().getImage(), context);
        this.controller = controller;
        // loadProviders reads controller.state, so controller must be assigned before this call.
        this.providers = this.loadProviders();
        ProviderSite currentSelection = controller.state.getProviderSite();
        // Preselect the item whose site equals the current one. Otherwise use the first item,
        // which has the alphabetically first name, or null when the list is empty.
        this.selectedProvider = this.providers.stream().filter((choice) -> {
            return choice.site.equals(currentSelection);
        }).findAny().orElse(this.providers.isEmpty() ? null : this.providers.getFirst());
        this.setTitle("Provider Selection");
        this.getOkButton().setText("Select");
        // With no providers the Select button is disabled, and selectedProvider is already null
        // from the fallback above.
        if (this.providers.isEmpty()) {
            this.getOkButton().setEnabled(false);
            this.setInfoMessage("No applicable providers are available.");
        }

    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Composite composite = CompositeFactory.createComposite(parent);
        this.providerTable = new TextColumn(this, "Provider", composite);
        this.providerTable.setItems(this.providers);
        this.providerTable.setDefaultAction(this.defaultAction);
        GridBuilder builder = GridBuilder.create(composite);
        builder.noMargins();
        builder.defaultSpacing();
        builder.fillLastColumn();
        // The number of distinct remotes across all sites picks the layout below: more than one
        // gives a table, exactly one a sentence, none a notice. For example, three sites on two
        // remotes give a two-row table.
        List<RefStorage> affectedRemotes = (List)this.controller.state.getAllSites().stream().map((siteInfo) -> {
            return siteInfo.getLocation().getRemote();
        }).distinct().toList();
        builder.addSingle(this.providerTable.getControl(), builder.fillHorizontal(), 0);
        builder.nextRow();
        if (affectedRemotes.size() > 1) {
            ParentControl table = new ParentControl(false, composite);
            table.addColumn(new NameColumn(this, "Name"));
            table.addColumn(new ProviderColumn(this, "Action"));
            table.addColumn(new UrlColumn(this, "URL"));
            table.setHeaderVisible(true);
            table.setLinesVisible(true);
            table.setPreferredSize(affectedRemotes.size(), 420);
            table.setHeightHint((Integer)null);
            // Rows are rebuilt on every selection change, and an empty selection clears the table.
            this.providerTable.addSelectionListener((event) -> {
                if (this.providerTable.getSelectionIndex() < 0) {
                    table.setRows(List.of());
                } else {
                    UUID selectedProviderId = ((ProviderSelectionItem)this.providerTable.getSelectedItem()).id;
                    // The selected site object is looked up once and shared by all rows. It is
                    // null when no site in getAllSites has that id.
                    ProviderSite applicableSite = this.controller.state.getAllSites().stream().map((siteInfo) -> {
                        return siteInfo.getSiteContext().getSite();
                    }).filter((site) -> {
                        return site.getId().equals(selectedProviderId);
                    }).findFirst().orElse(null);
                    table.setRows((List)affectedRemotes.stream().map((remote) -> {
                        // True when some site for this remote (compared with UserIdentity.matches)
                        // has the selected provider's id. Only then does the row show the selected
                        // site as its target.
                        boolean anySelected = this.controller.state.getAllSites().stream().anyMatch((candidate) -> {
                            return UserIdentity.matches(candidate.getLocation().getRemote(), remote) && candidate.getUuid().equals(selectedProviderId);
                        });
                        // The current assignment is the first configured site whose authentication
                        // assigns this exact remote, compared with equals rather than the matches
                        // check above.
                        ProviderSiteInfo relevantEntry = this.controller.state.getConfiguredSites().stream().filter((candidate) -> {
                            return candidate.getAuthentication().getAssignments().stream().anyMatch((assignment) -> {
                                return assignment.getRemote().equals(remote);
                            });
                        }).findFirst().orElse(null);
                        // Unchanged means the remote is already assigned to the selected provider,
                        // or it has no assignment and the selected provider does not apply to it.
                        // For example, a remote assigned to A with B selected counts as changed.
                        boolean unchanged = relevantEntry != null && relevantEntry.getUuid().equals(selectedProviderId) || relevantEntry == null && !anySelected;
                        return new ChangeRow(remote, relevantEntry, anySelected ? applicableSite : null, unchanged);
                    }).toList());
                }
            });
            Control info = LabelFactory.createWrappingLabel("Fine-grained assignments can be configured on the respective remotes.", UiThread.getTextStyles().getHint(), 420, composite);
            builder.add(CompositeFactory.createTitle(Titles.section("Affected Remotes"), composite), builder.fillHorizontal(), 0, 1, 3);
            builder.nextRow();
            builder.add(table.getControl(), builder.fillBoth(), 0, 1, 3);
            builder.nextRow();
            builder.add(info, builder.fillHorizontal(), 0, 1, 3);
        } else if (affectedRemotes.size() == 1) {
            StyledText instructions = LabelFactory.createStyledText(composite, UiThread.getTextStyles().getNormal());
            UiTheme.apply("inherit", instructions);
            // The sentence is rebuilt on every selection change and sized to 420 wide by four line
            // heights. An empty selection clears it.
            this.providerTable.addSelectionListener((event) -> {
                StyledTextBuilder builderText;
                if (this.providerTable.getSelectionIndex() < 0) {
                    instructions.setText("");
                } else {
                    builderText = new StyledTextBuilder();
                    this.describeRemote(builderText, affectedRemotes.getFirst(), (ProviderSelectionItem)this.providerTable.getSelectedItem());
                    builderText.applyTo(instructions);
                    TextSizing.setSize(instructions, new Point(420, instructions.getLineHeight() * 4));
                }

            });
            builder.add(instructions, builder.fillHorizontal(), 0, 1, 3);
        } else {
            // With no remote, a fixed one-line hint is shown and no selection listener is
            // registered.
            StyledText noRemote = LabelFactory.createStyledText(composite, UiThread.getTextStyles().getHint());
            UiTheme.apply("inherit", noRemote);
            StyledTextBuilder noRemoteText = new StyledTextBuilder();
            noRemoteText.append("There is no remote in your repository.");
            noRemoteText.applyTo(noRemote);
            TextSizing.setSize(noRemote, new Point(420, noRemote.getLineHeight()));
            builder.add(noRemote, builder.fillHorizontal(), 0, 1, 3);
        }

        // Applies the constructor's preselection to the list; this is skipped when there are no
        // providers.
        if (this.selectedProvider != null) {
            this.providerTable.select(this.selectedProvider);
        }

        return composite;
    }

    @Override
    protected void onOk() {
        // Without a selected row the click does nothing: selectedProvider keeps its earlier value
        // and super.onOk is not called.
        if (this.providerTable.getSelectionCount() != 0) {
            this.selectedProvider = (ProviderSelectionItem)this.providerTable.getSelectedItem();
            super.onOk();
        }
    }

    @Nullable
    public ProviderSite getSelectedProvider() {
        // Until OK changes it, this returns the constructor's preselection. It returns null only
        // when the provider list was empty.
        return this.selectedProvider != null ? this.selectedProvider.site : null;
    }

    @NotNull
    private List<ProviderSelectionItem> loadProviders() {
        // Keyed by site id in insertion order, so the name sort is kept and putIfAbsent drops any
        // later site with an id already seen. For example, Alpha(id2), Alpha2(id1), Beta(id1)
        // yield Alpha and Alpha2. copyOf returns an unmodifiable list.
        Map<UUID, ProviderSelectionItem> providersAvailable = new LinkedHashMap();
        Iterator iterator = this.controller.state.getSites(false).stream().map((siteInfo) -> {
            return siteInfo.getSiteContext().getSite();
        }).sorted(Comparator.comparing((site) -> {
            return site.getName();
        })).toList().iterator();

        while(iterator.hasNext()) {
            ProviderSite item = (ProviderSite)iterator.next();
            providersAvailable.putIfAbsent(item.getId(), new ProviderSelectionItem(item.getId(), item, item.getName()));
        }

        return List.copyOf(providersAvailable.values());
    }

    /**
     * Builds the single-remote sentence, for example "origin remote will be switched from A to B."
     * It uses the same unchanged rule as the table rows, but finds the current entry through
     * state.findSiteInfo.
     */
    private void describeRemote(TextBuilder description, @NotNull RefStorage remote, @NotNull ProviderSelectionItem selectedProvider) {
        ProviderSite applicableSite = this.controller.state.getAllSites().stream().map((siteInfo) -> {
            return siteInfo.getSiteContext().getSite();
        }).filter((site) -> {
            return site.getId().equals(selectedProvider.id);
        }).findFirst().orElse(null);
        boolean anySelected = this.controller.state.getAllSites().stream().anyMatch((candidate) -> {
            return UserIdentity.matches(candidate.getLocation().getRemote(), remote) && candidate.getUuid().equals(selectedProvider.id);
        });
        ProviderSiteInfo relevantEntry = this.controller.state.findSiteInfo(remote);
        boolean isEntryIsUnchanged = relevantEntry != null && relevantEntry.getUuid().equals(selectedProvider.id) || relevantEntry == null && !anySelected;
        boolean entryIsConfigured = relevantEntry != null;
        String remoteName = remote.getName();
        // When no site in getAllSites has the selected id, the target is shown as [no provider].
        String providerName = applicableSite == null ? "[no provider]" : applicableSite.getName();
        description.appendBold(remoteName);
        if (isEntryIsUnchanged) {
            if (entryIsConfigured) {
                description.append(" remote will stay connected to ");
                description.appendBold(providerName);
            } else {
                description.append(" remote will stay unconnected");
            }
        } else if (entryIsConfigured) {
            description.append(" remote will be switched from ");
            description.append(relevantEntry.getSiteContext().getSite().getName());
            description.append(" to ");
            description.appendBold(providerName);
        } else {
            description.append(" remote will be connected to ");
            description.appendBold(providerName);
        }

        description.append(".");
    }
}
