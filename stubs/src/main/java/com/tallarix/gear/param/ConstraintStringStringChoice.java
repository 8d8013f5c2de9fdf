package com.tallarix.gear.param;

import java.util.Map;

/**
 * Stand-in for the host program's constraint to string-to-string choices, strict or open to other
 * values.
 */
public class ConstraintStringStringChoice extends Constraint {

	private final Map<String, String> choices;
	private final boolean strict;

	public ConstraintStringStringChoice(Map<String, String> choices, boolean strict) {
		this.choices = choices;
		this.strict = strict;
	}

	public Map<String, String> getChoices() {
		return choices;
	}

	public boolean isStrict() {
		return strict;
	}
}
