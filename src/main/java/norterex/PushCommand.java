/*
 * Push task that always reports itself as switched on; setOn never changes that state and returns
 * false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PushCommand extends PushTask implements Switchable
{

    public PushCommand(@NotNull PushPlan plan, @NotNull UiContext ui)
    {

        super(plan, ui);
    }


    @Override
    public boolean isOn()
    {

        return true;
    }

    @Override
    public boolean setOn(boolean on)
    {

        return false;
    }
}
