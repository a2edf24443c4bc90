/*
 * Classifies how many providers are selected against how many are available, with predicates
 * grouping the five states. needsSelection holds when none or several are selected among many, and
 * isOneSelected ignores the available count. hasManyAvailable is false only for
 * NONE_SELECTED_NONE_AVAILABLE and ONE_SELECTED_ONE_AVAILABLE.
 */
package norterex;

public enum SelectionState {
    NONE_SELECTED_NONE_AVAILABLE,
    NONE_SELECTED_MANY_AVAILABLE,
    ONE_SELECTED_ONE_AVAILABLE,
    ONE_SELECTED_MANY_AVAILABLE,
    MANY_SELECTED_MANY_AVAILABLE;

    public boolean isOneSelected() {
        return this == ONE_SELECTED_MANY_AVAILABLE || this == ONE_SELECTED_ONE_AVAILABLE;
    }

    public boolean needsSelection() {
        return this == NONE_SELECTED_MANY_AVAILABLE || this == MANY_SELECTED_MANY_AVAILABLE;
    }

    public boolean hasManyAvailable() {
        return this == NONE_SELECTED_MANY_AVAILABLE || this == ONE_SELECTED_MANY_AVAILABLE || this == MANY_SELECTED_MANY_AVAILABLE;
    }

    public boolean isManySelected() {
        return this == MANY_SELECTED_MANY_AVAILABLE;
    }
}
