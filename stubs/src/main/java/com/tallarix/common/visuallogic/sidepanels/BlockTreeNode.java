package com.tallarix.common.visuallogic.sidepanels;

/**
 * Stand-in for the host program's node of the control-blocks tree: a block's name and type.
 */
public class BlockTreeNode {

	private final String name, type;

	public BlockTreeNode(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return name;
	}
}
