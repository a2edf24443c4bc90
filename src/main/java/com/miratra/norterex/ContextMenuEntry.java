/*
 * Adds a block of context-menu items for one UI item. When the entry runs, it opens that item in
 * the host's browser, and onDone runs the caller-supplied callback. populate inserts a separator
 * followed by up to three commands at consecutive positions, starting at the given index.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import norterex.ButtonFactory;
import norterex.Command;
import norterex.UpdateCheckAction;
import norterex.ContactSupportAction;
import norterex.MenuActions;
import norterex.MenuEntry;
import norterex.UiContext;

class ContextMenuEntry extends MenuEntry {
  final AppContext host;
  final UiContext item;

  final Runnable action;

  ContextMenuEntry(NorteRexMain norteRex, AppContext host, UiContext item, Runnable action) {
    this.host = host;
    this.item = item;
    this.action = action;
  }

  @Override
  protected void execute() {
    host.getBrowser().open(item);
  }

  @Override
  protected void onDone() {
    action.run();
  }

  /**
   * Each insertion post-increments pos so the next item lands right after the previous one; with
   * pos 3 the separator goes to 3 and the commands to 4, 5 and 6.
   */
  @Override
  protected void populate(Menu menu, int pos) {
    {
      new MenuItem(menu, SWT.SEPARATOR, pos++);
    }

    {
      Command command = MenuActions.create(item);
      ButtonFactory.addItem(command, menu, pos++);
    }

    {
      Command command = UpdateCheckAction.create(host.getSettings().getUpdateCheckValue(), item);
      ButtonFactory.addItem(command, menu, pos++);
    }

    {
      Command command = ContactSupportAction.createSupportAction(host.getSupportContext(), item);
      // The support command can be null, in which case the block ends after the update-check item;
      // pos is not advanced here because nothing follows.
      if (command != null) {
        ButtonFactory.addItem(command, menu, pos);
      }
    }
  }
}
