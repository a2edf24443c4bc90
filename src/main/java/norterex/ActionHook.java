package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the graph's menu listener needs to build commit links: the context helper, the view settings and the
 * bug tracker link settings with their style.
 */
final class ActionHook {
	final com.miratra.norterex.ContextHelper contextHelper;
	final Object viewSettings;
	final Object linkSettings;
	final LinkStyle linkStyle;
	final Object appContext;

	ActionHook (@NotNull com.miratra.norterex.ContextHelper contextHelper, @NotNull Object viewSettings, @NotNull Object linkSettings,
	            @NotNull LinkStyle linkStyle, @NotNull Object appContext) {
		this.contextHelper = contextHelper;
		this.viewSettings = viewSettings;
		this.linkSettings = linkSettings;
		this.linkStyle = linkStyle;
		this.appContext = appContext;
	}
}
