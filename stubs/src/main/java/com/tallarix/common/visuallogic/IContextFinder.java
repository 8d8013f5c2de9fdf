package com.tallarix.common.visuallogic;

import com.tallarix.common.oglml.context.IStyledElementContext;

/**
 * Stand-in for the host program's interface that finds the panel's contexts by ID.
 */
public interface IContextFinder {

	IStyledElementContext findContext(String contextID, IStyledElementContext current);

	boolean isCurrentContext(String contextID, IStyledElementContext current);

	String getContextID(String contextID);
}
