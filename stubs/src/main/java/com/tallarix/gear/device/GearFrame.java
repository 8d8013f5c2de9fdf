package com.tallarix.gear.device;

/**
 * Stand-in for the host program's frame: the chassis that holds devices.
 */
public class GearFrame {

	private final String name;

	public GearFrame(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
