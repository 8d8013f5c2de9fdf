package com.tallarix.gear.param;

/**
 * Stand-in for the host program's numeric parameter.
 */
public class ParamNumber extends Param<Number> {

	public ParamNumber(String oid, String name, Constraint constraint, boolean array, Number... values) {
		super(oid, name, constraint, array, values);
	}
}
