package com.tallarix.gear.device;

import com.tallarix.gear.param.cmd.Command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host program's device: its base name, frame, access rights, subscription support
 * and the commands it offers by OID.
 */
public class Device {

	private final String baseName;
	private final GearFrame frame;
	private final boolean supportsSubscription;
	private final Set<String> allowed;
	private final Map<String, Command> commands = new HashMap<String, Command>();

	public Device(String baseName, GearFrame frame, boolean supportsSubscription, String... allowed) {
		this.baseName = baseName;
		this.frame = frame;
		this.supportsSubscription = supportsSubscription;
		this.allowed = new HashSet<String>(Arrays.asList(allowed));
	}

	public String getBaseName() {
		return baseName;
	}

	public GearFrame getFrame() {
		return frame;
	}

	public boolean isAllowed(String access) {
		return allowed.contains(access);
	}

	public boolean isSupportsSubscription() {
		return supportsSubscription;
	}

	public void addCommand(Command command) {
		commands.put(command.getDefinition().getOid(), command);
	}

	/** The command at the OID, or null where the device offers none. */
	public Command createCommand(String oid) {
		return commands.get(oid);
	}
}
