/*
 * Immutable value object that bundles two mode flags with the group and single limits used by
 * TagGroup and RefGroupCollector. The create factories choose one of two flag combinations. The
 * plain variants read both limits from the settings, and the Limited variants use one given limit
 * for both. equals and hashCode cover all four fields, so equal options can serve as one map key.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

/** Immutable */
public class TagGroupingOptions {
    private static final SettingsProvider groupLimitProp = new GroupCanonicalLimitProp();
    private static final SettingsProvider singleLimitProp = new SingleLimitProp();

    public static TagGroupingOptions createAll() {
        return new TagGroupingOptions(false, true);
    }

    public static TagGroupingOptions createAllLimited(final int limit) {
        return new TagGroupingOptions(false, true, limit, limit);
    }

    public static TagGroupingOptions createOlder() {
        return new TagGroupingOptions(true, false);
    }

    public static TagGroupingOptions createOlderLimited(final int limit) {
        return new TagGroupingOptions(true, false, limit, limit);
    }

    private final boolean useOlderOnly;
    private final boolean keepsAll;
    private final int groupLimit;
    private final int singleLimit;

    private TagGroupingOptions(final boolean useOlderOnly, final boolean keepAllSet) {
        // Limits are read from the settings when the object is built; later setting changes do not
        // alter existing instances.
        this(useOlderOnly, keepAllSet, groupLimitProp.getValue(), singleLimitProp.getValue());
    }

    TagGroupingOptions(
        final boolean useOlderOnly,
        final boolean keepsAll,
        final int groupLimit,
        final int singleLimit) {
        this.useOlderOnly = useOlderOnly;
        this.keepsAll = keepsAll;
        this.groupLimit = groupLimit;
        this.singleLimit = singleLimit;
    }

    @Override
    public int hashCode() {
        // Combines the four fields with multiplier 31; options that are equal by equals always get
        // the same hash.
        return ((31 * (useOlderOnly ? 1 : 0) + (keepsAll ? 1 : 0)) * 31 + groupLimit) * 31 + singleLimit;
    }

    @Override
    public boolean equals(final Object obj) {
        // Exact class comparison, so a subclass instance never equals a TagGroupingOptions.
        if (obj == null || obj.getClass() != TagGroupingOptions.class) {
            return false;
        }
        final TagGroupingOptions o = (TagGroupingOptions) obj;
        return useOlderOnly == o.useOlderOnly &&
            keepsAll == o.keepsAll &&
            groupLimit == o.groupLimit &&
            singleLimit == o.singleLimit;
    }

    public boolean getUseOlderOnly() {
        return useOlderOnly;
    }

    public boolean getKeepsAll() {
        return keepsAll;
    }

    public int getGroupLimit() {
        return groupLimit;
    }

    public int getSingleLimit() {
        return singleLimit;
    }
}
