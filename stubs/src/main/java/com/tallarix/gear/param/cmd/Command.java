/*
 * Holds a command's definition, ID and callback flag, with argument params kept in insertion
 * order.
 */
package com.tallarix.gear.param.cmd;

import com.tallarix.gear.param.BasicParamInfo;
import com.tallarix.gear.param.Param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host program's device command: its definition, command ID, argument params and
 * whether it takes a callback.
 */
public class Command {

	private final BasicParamInfo definition;
	private final String commandID;
	private final boolean callback;
	private final Map<String, Param<?>> arguments = new LinkedHashMap<String, Param<?>>();

	public Command(BasicParamInfo definition, String commandID, boolean callback) {
		this.definition = definition;
		this.commandID = commandID;
		this.callback = callback;
	}

	public void addArgument(String key, Param<?> param) {
		arguments.put(key, param);
	}

	public BasicParamInfo getDefinition() {
		return definition;
	}

	public String getCommandID() {
		return commandID;
	}

	public boolean hasCallback() {
		return callback;
	}

	public String[] getArgumentKeys() {
		return arguments.keySet().toArray(new String[0]);
	}

	public Param<?> createArgumentParam(String key) {
		return arguments.get(key);
	}
}
