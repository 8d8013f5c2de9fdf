package com.tallarix.common.oglml.context;

/**
 * Stand-in for the host program's context of a styled panel element.
 */
public interface IStyledElementContext {
}
