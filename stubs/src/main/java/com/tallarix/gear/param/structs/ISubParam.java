package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

/**
 * Stand-in for the host program's member of a parameter struct.
 */
public interface ISubParam {
	Param<?> getParam();
}
