// Small replacement of the maker's library com.miratra.q.
package com.miratra.q.core.prop;

public abstract class FlagProperty extends BooleanProperty {
}
