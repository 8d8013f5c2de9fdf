package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

/**
 * Stand-in for the host program's struct parameter, whose values hold sub-params.
 */
public class ParamStruct extends Param<ISubParamParent> {

	public ParamStruct(String oid, String name, ISubParamParent... values) {
		super(oid, name, null, false, values);
	}
}
