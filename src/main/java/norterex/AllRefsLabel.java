/*
 * Labelled control over the ref table that describes each node with the owning panel's renderer's
 * describeRef text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AllRefsLabel extends LabelledControl {
	final RefListPanel owner;

	AllRefsLabel (RefListPanel panel, String s, ParentControl parent) {
		super(s, parent);

		this.owner = panel;
	}

	@NotNull
	@Override
	protected String getDescription (@NotNull RefNode node) {
		return owner.renderer.describeRef(node);
	}
}
