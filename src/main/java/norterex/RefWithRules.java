/*
 * Pairs an overlap input ref with the filtering rules that apply to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefWithRules {
	@NotNull
	public final OverlapInput ref;
	@NotNull
	public final RefRules rules;

	public RefWithRules(@NotNull OverlapInput ref, @NotNull RefRules rules) {
		super();
		this.ref = ref;
		this.rules = rules;
	}
}
