package com.tallarix.gear.param.structs;

/**
 * Stand-in for the host program's value of a parameter struct: its members by sub-OID.
 */
public interface ISubParamParent {
	String[] getSubOids();

	ISubParam getSubParam(String subOid);
}
