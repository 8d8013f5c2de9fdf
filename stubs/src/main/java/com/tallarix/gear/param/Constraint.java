package com.tallarix.gear.param;

/**
 * Stand-in for the host program's parameter constraint.
 */
public abstract class Constraint {
}
