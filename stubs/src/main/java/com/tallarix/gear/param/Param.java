package com.tallarix.gear.param;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host program's device parameter: OID, name, constraint and values.
 */
public class Param<T> {

	private final String oid, name;
	private final Constraint constraint;
	private final boolean array;
	private final List<T> values;

	@SafeVarargs
	public Param(String oid, String name, Constraint constraint, boolean array, T... values) {
		this.oid = oid;
		this.name = name;
		this.constraint = constraint;
		this.array = array;
		this.values = Arrays.asList(values);
	}

	public String getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public boolean isArrayParameter() {
		return array;
	}

	public T getValue(int index) {
		return index < values.size() ? values.get(index) : null;
	}

	/** The first value as text; "" without a value. */
	public String getValueAsString() {
		return values.isEmpty() ? "" : String.valueOf(values.get(0));
	}
}
