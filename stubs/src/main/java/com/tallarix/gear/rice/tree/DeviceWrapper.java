package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

/**
 * Stand-in for the host program's product-tree node of a device; its children are the device's
 * sub-devices and parameter leaves.
 */
public class DeviceWrapper extends TreeParent implements IDeviceWrapper {

	private final String primaryIdentifier;
	private final Device device;

	public DeviceWrapper(String name, String primaryIdentifier, Device device) {
		super(name);
		this.primaryIdentifier = primaryIdentifier;
		this.device = device;
	}

	@Override
	public String getPrimaryIdentifier() {
		return primaryIdentifier;
	}

	@Override
	public Device getDevice() {
		return device;
	}
}
