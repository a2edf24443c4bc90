/*
 * Shows a notice whose body is the priority text for the counter, a separator, a Register link and
 * a close button. Clicking the link schedules reschedule on the owner's component. Closing snoozes
 * with 0.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RegisterAction extends ActionItem {

    final RegisterOwner owner;
    private final String registerKey = "register";
    final int counter;
    final Scheduler scheduler;

    RegisterAction(RegisterOwner owner, String text, String description,
                   String helpLink, String shortCut, NoticeKind kind,
                   ActionGroup activeHint, boolean enabled, NoticeCallback options,
                   int counter, Scheduler scheduler)
    {
        super(text, description, helpLink, shortCut, kind, activeHint, enabled, options);
        this.owner = owner;
        this.counter = counter;
        this.scheduler = scheduler;
    }

    @Override
    public void render(@NotNull TextBuilder builder, @NotNull NoticeActions presenter) {
        builder.append(Priorities.getText(counter));
        builder.appendLineBreaks(2);
        builder.append(Separators.getText());
        builder.appendLineBreaks(2);
        presenter.addLink("Register", registerKey);
        presenter.addGap();
        presenter.addCloseButton();
    }

    @Override
    public void linkActivated(@NotNull String mnemonic) {
        // Only the link added in render under registerKey is handled here, and any other mnemonic
        // goes to ActionItem.
        if (registerKey.equals(mnemonic)) {
            scheduler.schedule(this::reschedule, owner.component);
        } else {
            super.linkActivated(mnemonic);
        }
    }

    @Override
    protected void reschedule() {
        // The snooze length depends on the counter: a counter of 11 gives 7, while 10 or below
        // gives 3.
        snooze(counter > 10 ? 7 : 3);
    }

    @Override
    public void closed() {
        snooze(0);
    }

}
