package com.tallarix.common.visuallogic.readers;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.visuallogic.IContextFinder;
import com.tallarix.common.visuallogic.blocks.BlockDefinition;
import com.tallarix.gear.param.cmd.Command;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Stand-in for the host program's block registry: keeps the registered block descriptor loader,
 * asks it to load the block library and hands the editor's look-ups on to it.
 */
public class BlockReader {

	/** What the host editor calls on the registered loader. */
	public interface IBlockDescriptorLoader {
		void loadBlockFiles(BlockReader shared) throws IOException;

		boolean hasBlockDefinition(String type);

		BlockDefinition getBlockDefinition(String blockType, IStyledElementContext context, IContextFinder contextFinder);

		BlockDefinition createCommandBlock(String name, String contextID, Command command, Color color);

		BlockDefinition createParamBlock(Object parameter, String index, String context, Color color, String equipmentName);

		TreeMap<String, String[]> getControlBlocks();

		ArrayList<String> getObjectNames();

		ArrayList<String> getObjectArguments(String objectName);

		ArrayList<String> getDeviceNames();

		ArrayList<String> getDeviceAPIBlocks(String deviceName);

		ArrayList<String> getDeviceAPIIncludes(String deviceName);
	}

	private static final BlockReader shared = new BlockReader();

	private volatile IBlockDescriptorLoader loader;

	public static BlockReader getSharedRegistry() {
		return shared;
	}

	public static void registerDescriptorLoader(IBlockDescriptorLoader descriptorLoader) {
		shared.loader = descriptorLoader;
	}

	public IBlockDescriptorLoader getDescriptorLoader() {
		return loader;
	}

	/** Asks the registered loader to load the block library. */
	public void loadBlocks() throws IOException {
		loader.loadBlockFiles(this);
	}

	public BlockDefinition createCommandBlock(String name, String contextID, Command command, Color color) {
		return loader.createCommandBlock(name, contextID, command, color);
	}
}
