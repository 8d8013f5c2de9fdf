package com.tallarix.gear.param;

/**
 * Stand-in for the host program's string parameter.
 */
public class ParamString extends Param<String> {

	public ParamString(String oid, String name, Constraint constraint, boolean array, String... values) {
		super(oid, name, constraint, array, values);
	}
}
