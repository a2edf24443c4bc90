/*
 * Menu command showing a short ref name; when performed, it passes its long name to the consumer.
 * The current ref is shown checked, selected, bold and disabled.
 */
package norterex;

import java.util.function.Consumer;

class SelectableRefItem extends Command
{
  private final String label;
  private final Consumer onSelect;

  public SelectableRefItem(final String name, final boolean isCurrent, final String label, final Consumer onSelect)
  {
    this.label = label;
    this.onSelect = onSelect;
    setMode(UpdateMode.off);
    setText(name);
    if(isCurrent) {
      setEnabled(false);
      setSelected(true);
      setBold(true);
      setChecked(true);
    }
  }

  @Override
  protected void perform(){
    onSelect.accept(label);
  }
}
