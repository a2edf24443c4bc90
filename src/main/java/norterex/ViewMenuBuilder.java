/*
 * Builds the view-options menu for the repository view that is currently shown. refresh selects a
 * layout for the view mode and fills the menu. The layout showing only enabled options, while
 * recording every option key and recorded separator in order in items and the view's option set in
 * options. rebuild then uses that record to list every option as a toggle, so it calls refresh
 * first. A state listener from createStateListener tracks the host's view and advanced flag and
 * triggers refresh when either changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;

final class ViewMenuBuilder {
  /**
   * Separators in items are recognized by reference identity, so only this exact instance marks a
   * separator.
   */
  private static final OptionKey SEPARATOR_KEY = OptionKey.of("separator");
  private final ItemFactory itemFactory;
  private final ViewOptionGroups optionGroups;
  private final BooleanSupplier showHeader;
  private final ControlHolder menu;
  private RepositoryView viewMode;
  private boolean showAdvanced;
  /**
   * Null until the first refresh. After that it is an unmodifiable list of OptionKey values and
   * SEPARATOR_KEY entries in menu order, replaced on every refresh.
   */
  private List items;
  /**
   * Package-visible so ResetDefaultsItem can reset the set chosen by the last refresh.
   */
  ViewOptionSet options;

  public ViewMenuBuilder(@NotNull ItemFactory itemFactory, @NotNull ViewOptionGroups optionGroups, @NotNull BooleanSupplier showHeader, @NotNull ControlHolder menu) {
    this.viewMode = RepositoryView.history;
    this.itemFactory = itemFactory;
    this.optionGroups = optionGroups;
    this.showHeader = showHeader;
    this.menu = menu;
  }

  public void rebuild() {
    this.refresh();
    this.menu.populate(menu -> {
      // Every recorded key becomes a toggle, including options that are currently hidden from the
      // main menu. The enabled state is captured when the item is built, so a click sets it to the
      // opposite of that captured value and then refreshes.
      if (!this.items.isEmpty() && this.options != null) {
        for (OptionKey key : (List<OptionKey>) this.items) {
          if (key == SEPARATOR_KEY) {
            menu.addSeparator();
          } else {
            boolean enabled = this.options.isEnabled(key);
            Command item = this.itemFactory.create(key);
            if (item != null) {
              menu.addItem(MenuItems.create(Assertions.checkNotNull(item.getLabel()), enabled, unused -> {
                this.options.setEnabled(key, !enabled);
                this.refresh();
              }));
            }
          }
        }

        menu.addSeparator();
        // Reset is appended after all toggles and acts on the same option set.
        menu.addItem(new ResetDefaultsItem(this, "Reset to Default"));
      } else {
        menu.addMessage("No options for this view.");
      }
    }, true);
  }

  public ContextListener createStateListener(ActionHost host) {
    // Both values are compared before acting, so a change to the view and the advanced flag
    // together causes only one refresh.
    return () -> {
      RepositoryView view = host.getView();
      boolean show = host.isShowAdvanced();
      boolean refresh = false;
      if (view != this.viewMode) {
        this.viewMode = view;
        refresh = true;
      }

      if (show != this.showAdvanced) {
        this.showAdvanced = show;
        refresh = true;
      }

      if (refresh) {
        this.refresh();
      }
    };
  }

  public void refresh() {
    this.menu.populate(true, menu -> {
      // Each build method replaces options and items. Any view mode not listed here throws.
      switch (this.viewMode) {
        case wt:
          this.buildWorkingTreeMenu(menu);
          break;
        case history:
          this.buildHistoryMenu(menu);
          break;
        case refs:
          this.buildRefsMenu(menu);
          break;
        case stashes:
          this.buildStashesMenu(menu);
          break;
        case reflog:
          this.buildReflogMenu(menu);
          break;
        default:
          throw new GitRuntimeException();
      }

      // The header is set only when the supplier returns true at refresh time.
      if (this.showHeader.getAsBoolean()) {
        menu.setHeaderEnabled(true);
        menu.setHeaderText(this.itemFactory.getText(ActionIds.VIEW_OPTIONS_HEADER));
      }
    });
  }

  private void buildWorkingTreeMenu(MenuBuilder menu) {
    this.options = this.optionGroups.getWtOptions();
    ArrayList keys = new ArrayList();
    this.addHeaderItems(keys, menu);
    this.addSeparator(keys, menu);
    if (this.showAdvanced) {
      menu.addItem(this.itemFactory.create(ActionIds.ADVANCED_ACTION));
    }

    menu.addSeparator();
    // Without advanced mode MAIN_OPTION is a plain item that is not recorded in keys, so it is
    // missing from the toggle list. In advanced mode it is recorded and can be toggled.
    if (!this.showAdvanced) {
      menu.addItem(this.itemFactory.create(ActionIds.MAIN_OPTION));
    } else {
      this.addOption(ActionIds.MAIN_OPTION, this.options, keys, menu);
    }

    this.addOption(ActionIds.MAIN_FOLLOWING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    // The two feature flags only add options to the layout; their other items are fixed.
    if (FeatureFlags.first) {
      this.addOption(ActionIds.WT_FIRST_FLAG_OPTION, this.options, keys, menu);
    }

    // Items added with addItem directly are never recorded in keys and never appear as toggles.
    menu.addItem(this.itemFactory.create(ActionIds.WT_LEADING_ACTION));
    menu.addItem(this.itemFactory.create(ActionIds.WT_FOLLOWING_ACTION));
    menu.addItem(this.itemFactory.create(ActionIds.WT_TRAILING_ACTION));
    if (FeatureFlags.second) {
      this.addOption(ActionIds.WT_SECOND_FLAG_OPTION, this.options, keys, menu);
    }

    this.addSeparator(keys, menu);
    this.addOption(ActionIds.WT_LEADING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.WT_DEFAULT_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.WT_FOLLOWING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.WT_TRAILING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.DETAIL_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.DETAIL_FOLLOWING_OPTION, this.options, keys, menu);
    this.addFilterItems(menu, keys, this.options);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.TRAILING_OPTION, this.options, keys, menu);
    this.items = Collections.unmodifiableList(keys);
  }

  private void buildHistoryMenu(MenuBuilder menu) {
    this.options = this.optionGroups.getHistoryOptions();
    ArrayList keys = new ArrayList();
    this.addHeaderItems(keys, menu);
    this.addSeparator(keys, menu);
    if (this.showAdvanced) {
      menu.addItem(this.itemFactory.create(ActionIds.ADVANCED_ACTION));
      menu.addItem(this.itemFactory.create(ActionIds.HISTORY_ADVANCED_ACTION));
      menu.addItem(this.itemFactory.create(ActionIds.HISTORY_ADVANCED_TRAILING_ACTION));
    }

    menu.addSeparator();
    if (!this.showAdvanced) {
      menu.addItem(this.itemFactory.create(ActionIds.MAIN_OPTION));
    } else {
      this.addOption(ActionIds.MAIN_OPTION, this.options, keys, menu);
    }

    this.addOption(ActionIds.MAIN_FOLLOWING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.LOG_LEADING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_FOLLOWING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_DEFAULT_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_TRAILING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.LOG_EXTRA_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_EXTRA_FOLLOWING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.DETAIL_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.DETAIL_FOLLOWING_OPTION, this.options, keys, menu);
    this.addFilterItems(menu, keys, this.options);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.TRAILING_OPTION, this.options, keys, menu);
    this.items = Collections.unmodifiableList(keys);
  }

  private void buildRefsMenu(MenuBuilder menu) {
    this.options = this.optionGroups.getRefsOptions();
    ArrayList keys = new ArrayList();
    this.addHeaderItems(keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.MAIN_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.MAIN_FOLLOWING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.LOG_LEADING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_FOLLOWING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_DEFAULT_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_TRAILING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.LOG_EXTRA_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.LOG_EXTRA_FOLLOWING_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    this.addFilterItems(menu, keys, this.options);
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.TRAILING_OPTION, this.options, keys, menu);
    this.items = Collections.unmodifiableList(keys);
  }

  private void buildStashesMenu(MenuBuilder menu) {
    this.options = this.optionGroups.getStashesOptions();
    ArrayList keys = new ArrayList();
    // Header actions go in directly because this view has no header options. Its keys end up as
    // separator, LOG_DEFAULT_OPTION, separator.
    menu.addItem(this.itemFactory.create(ActionIds.HEADER_LEADING_ACTION));
    menu.addItem(this.itemFactory.create(ActionIds.HEADER_TRAILING_ACTION));
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.LOG_DEFAULT_OPTION, this.options, keys, menu);
    this.addSeparator(keys, menu);
    menu.addItem(this.itemFactory.create(ActionIds.DETAIL_FOLLOWING_OPTION));
    menu.addSeparator();
    menu.addItem(this.itemFactory.create(ActionIds.STASH_ACTION));
    this.items = Collections.unmodifiableList(keys);
  }

  private void buildReflogMenu(MenuBuilder menu) {
    this.options = this.optionGroups.getReflogOptions();
    ArrayList keys = new ArrayList();
    menu.addItem(this.itemFactory.create(ActionIds.HEADER_LEADING_ACTION));
    menu.addItem(this.itemFactory.create(ActionIds.HEADER_TRAILING_ACTION));
    menu.addSeparator();
    // LOG_DEFAULT_OPTION is a plain item here. The only key recorded for this view is
    // LOG_TRAILING_OPTION.
    menu.addItem(this.itemFactory.create(ActionIds.LOG_DEFAULT_OPTION));
    this.addOption(ActionIds.LOG_TRAILING_OPTION, this.options, keys, menu);
    menu.addSeparator();
    menu.addItem(this.itemFactory.create(ActionIds.MAIN_OPTION));
    this.items = Collections.unmodifiableList(keys);
  }

  /**
   * Reads this.options, so each build method must assign the option set before calling it.
   */
  private void addHeaderItems(List keys, MenuBuilder menu) {
    menu.addItem(this.itemFactory.create(ActionIds.HEADER_LEADING_ACTION));
    this.addOption(ActionIds.HEADER_LEADING_OPTION, this.options, keys, menu);
    this.addOption(ActionIds.HEADER_TRAILING_OPTION, this.options, keys, menu);
    menu.addItem(this.itemFactory.create(ActionIds.HEADER_TRAILING_ACTION));
  }

  /**
   * Starts with its own recorded separator, so the separator that follows in each caller closes
   * the filter group.
   */
  private void addFilterItems(MenuBuilder menu, List keys, ViewOptionSet options) {
    this.addSeparator(keys, menu);
    this.addOption(ActionIds.FILTER_LEADING_OPTION, options, keys, menu);
    this.addOption(ActionIds.FILTER_FOLLOWING_OPTION, options, keys, menu);
    this.addOption(ActionIds.FILTER_TRAILING_OPTION, options, keys, menu);
  }

  /**
   * The menu shows the option only when it is enabled and the factory returns an item, but the key
   * is recorded in every case. For example, a disabled option adds nothing to the menu but still
   * appears, unchecked, in the toggle list.
   */
  private void addOption(OptionKey option, ViewOptionSet options, List keys, MenuBuilder menu) {
    if (options.isEnabled(option)) {
      Command item = this.itemFactory.create(option);
      if (item != null) {
        menu.addEnabledItem(item);
      }
    }

    keys.add(option);
  }

  /**
   * Keeps the menu and keys in step for separators. Direct menu.addSeparator calls are not
   * recorded, so they do not appear in the toggle list.
   */
  private void addSeparator(List keys, MenuBuilder menu) {
    menu.addSeparator();
    keys.add(SEPARATOR_KEY);
  }
}
