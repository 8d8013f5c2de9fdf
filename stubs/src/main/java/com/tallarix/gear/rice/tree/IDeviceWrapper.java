package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;

/**
 * Stand-in for the host program's product-tree node of a device.
 */
public interface IDeviceWrapper {
	String getPrimaryIdentifier();

	Device getDevice();
}
