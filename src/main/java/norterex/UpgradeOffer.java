package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How long a build may be used under a licence or for evaluation, counted in months from the date its kind names.
 */
public enum UpgradeOffer {
	evaluationWarning(UpdateKind.releaseDate, 6),
	nonCommercialWarning(UpdateKind.majorDate, 11),
	nonCommercialError(UpdateKind.majorDate, 12),
	hobbyWarning(UpdateKind.majorDate, 11),
	hobbyError(UpdateKind.majorDate, 12);

	private final UpdateKind kind;
	private final int months;

	UpgradeOffer(@NotNull UpdateKind kind, int months) {
		this.kind = kind;
		this.months = months;
	}

	@NotNull
	public UpdateKind getKind() {
		return kind;
	}

	public int getMonths() {
		return months;
	}
}
