/*
 * Filters file changes by testing each change's label text against a predicate built by the
 * default pattern factory.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class PatternFilter extends FilterBase<FileChange> {

    PatternFilter(LabelOwner owner, boolean option) {
        super(option);
    }

    @Override
    @NotNull
    public Predicate createFilter(@NotNull String pattern) {
        return PatternFactory.DEFAULT.createPattern(pattern);
    }

    @Override
    protected String getLabel(@NotNull FileChange change) {
        return change.getLabelText();
    }
}
