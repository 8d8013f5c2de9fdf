package com.tallarix.gear.param;

import java.util.Map;

/**
 * Stand-in for the host program's constraint to named integer choices.
 */
public class ConstraintIntChoice extends Constraint {

	private final Map<Integer, String> choices;

	public ConstraintIntChoice(Map<Integer, String> choices) {
		this.choices = choices;
	}

	public Map<Integer, String> getChoices() {
		return choices;
	}
}
