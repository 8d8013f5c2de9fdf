package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.GearFrame;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

/**
 * Stand-in for the host program's product-tree node of a frame.
 */
public class FrameWrapper extends TreeParent {

	private final GearFrame frame;

	public FrameWrapper(GearFrame frame) {
		super(frame.toString());
		this.frame = frame;
	}

	public GearFrame getFrame() {
		return frame;
	}
}
