package com.tallarix.gear.param;

import java.util.Map;

/**
 * Stand-in for the host program's constraint to named string choices.
 */
public class ConstraintStringChoice extends Constraint {

	private final Map<String, String> namedChoices;

	public ConstraintStringChoice(Map<String, String> namedChoices) {
		this.namedChoices = namedChoices;
	}

	public Map<String, String> getNamedChoices() {
		return namedChoices;
	}
}
