/*
 * Re-runs AiSetupPage.updateEnabledState on every change of the enable or repo-only controls;
 * canSkip always returns false.
 */
package norterex;

import java.util.List;

class SetupChangeListener implements WidgetChangeListener {

    final AiSetupPage page;

    SetupChangeListener(AiSetupPage aiSetupPage) {
        this.page = aiSetupPage;
    }

    @Override
    public void onChanged(boolean initial, List changes) {
        this.page.updateEnabledState();
    }

    @Override
    public boolean canSkip() {
        return false;
    }
}
