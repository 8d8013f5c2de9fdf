/*
 * Builds a throwaway install whose VisualLanguage folder holds block, object and device XML files,
 * points the shared registry at it and checks what its BlockDescriptorLoader reports. The class
 * setup boots the host once, writes the files and loads them. The tests then share the same
 * loader, display and library folder, so changes made by one test (a reloaded file, a removed
 * title, an added device function) stay visible to the others. The reload test pumps the SWT event
 * loop until the loader sees a new block. The last test uses a loader and install of its own.
 */
package com.tallarix.common.visuallogic.rice;

import static org.junit.Assert.*;

import com.tallarix.common.visuallogic.readers.BlockReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

/** The block library loaded through the host's registry, reloads, look-ups. */
public class BlockLibraryTest {

	/**
	 * Shared by every test; set once in loadLibrary and stopped once in stop.
	 */
	static Framework framework;
	static Display display;
	/**
	 * The VisualLanguage folder of the temporary install; change writes into it so the loader's
	 * reload can pick the new file up.
	 */
	static File library;
	/**
	 * Cast because the tests call BlockDescriptorLoader methods that the registry's interface type
	 * does not declare.
	 */
	static BlockDescriptorLoader loader;

	/**
	 * Parent folders are created first, so a path such as "Sub/a.xml" lands in a subfolder.
	 * Files.writeString replaces an existing file's content, which change relies on when it
	 * rewrites fresh.xml.
	 */
	static File write(File dir, String path, String xml) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), xml);
		return file;
	}

	/** Points the host install at dir and has the registry load its VisualLanguage folder. */
	static void load(File install) throws Exception {
		// Given as a file URI string. The property stays set for the rest of the JVM, so later
		// loads read from this install until aNonIntegerWidthEndsTheLoadOfItsFile points it
		// elsewhere.
		System.setProperty("eclipse.home.location", install.toURI().toString());
		BlockReader.getSharedRegistry().loadBlocks();
	}

	@BeforeClass
	public static void loadLibrary() throws Exception {
		// Taken on the test thread, which change later runs as the UI event loop.
		display = Display.getDefault();
		framework = TestHost.boot(Files.createTempDirectory("ws").toFile());
		File install = Files.createTempDirectory("install").toFile();
		library = new File(install, "VisualLanguage");
		// Control-block keys are dot-separated indexes. "0" is the Sub folder, "0.0" and "0.1" are
		// a.xml and b.xml in it, and the five-digit suffix is the block's position in its file, so
		// t_a2, the second block of a.xml, is expected at "0.0.00001".
		write(library, "Sub/a.xml", "<b><block name='t_a1'><title>A one</title></block>\n<block name='t_a2'/></b>");
		write(library, "Sub/b.xml", "<b><block name='t_b'><title>Bee</title><width>7</width></block></b>");
		// A file name starting with an underscore is expected to define its block without adding
		// it to the tree: t_hidden is found by hasBlockDefinition, but no key for it appears.
		write(library, "_h.xml", "<b><block name='t_hidden'/></b>");
		// Files under Objects/ and Devices/ feed the object and device look-ups; the expected key
		// lists show no tree entries for them.
		write(library, "Objects/o.xml", "<object name='Obj'><arguments><argument name='x'/></arguments>"
				+ "<initial_block type='t_a1'/><initial_value value='5'/><blocks><block name='t_ob'/></blocks></object>");
		// The device name holds two names separated by "; ", and both Switcher and Ultrix are
		// expected to return this same device's data.
		write(library, "Devices/d.xml", "<device name='Switcher; Ultrix'><arguments><argument name='in' variable='src' default='1'"
				+ " help='h' radio='r' radiovar='rv' radioval='v' comment='c'/></arguments><api>inc.js</api>"
				+ "<paramvalues oid='0x1' variable='gain'/><blocks><block name='t_take'/></blocks></device>");
		load(install);
		loader = (BlockDescriptorLoader) BlockReader.getSharedRegistry().getDescriptorLoader();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestHost.stop(framework);
	}

	@Test
	public void loadsBlocksObjectsAndDevices() {
		// headMap("1") keeps only the keys that sort before "1", so the entries the reload test
		// adds under "1" do not change this list, whichever test runs first.
		assertEquals(Arrays.asList("0", "0.0", "0.0.00000", "0.0.00001", "0.1", "0.1.00000"), Arrays.asList(loader.getControlBlocks().headMap("1").keySet().toArray()));
		// A folder node's value is its name with an empty second field; a block node's value is
		// its title and its name.
		assertArrayEquals(new String[] { "Sub", "" }, loader.getControlBlocks().get("0"));
		assertArrayEquals(new String[] { "A one", "t_a1" }, loader.getControlBlocks().get("0.0.00000"));
		assertArrayEquals(new String[] { "Bee", "t_b" }, loader.getControlBlocks().get("0.1.00000"));
		assertTrue(loader.hasBlockDefinition("t_hidden"));
		// The width element is read as an Integer, with the block looked up by name and no context
		// or panel.
		assertEquals(Integer.valueOf(7), loader.getBlockDefinition("t_b", null, null).getWidth());

		assertEquals(Arrays.asList("Obj"), loader.getObjectNames());
		assertEquals(Arrays.asList("x"), loader.getObjectArguments("Obj"));
		assertEquals("t_a1", loader.getInitialBlock("Obj"));
		assertEquals("5", loader.getInitialValue("Obj"));
		assertEquals(Arrays.asList("t_ob"), loader.getObjectBlocks("Obj"));

		assertEquals(Arrays.asList("Switcher", "Ultrix"), loader.getDeviceNames());
		assertEquals(Arrays.asList("in"), loader.getDeviceArguments("Ultrix"));
		assertEquals("1", loader.getDeviceArgumentsDefault("Ultrix", "in"));
		assertEquals("h", loader.getDeviceArgumentsHelp("Ultrix", "in"));
		assertEquals("r", loader.getDeviceArgumentsRadio("Ultrix", "in"));
		assertEquals("rv", loader.getDeviceArgumentsRadioVar("Ultrix", "in"));
		assertEquals("v", loader.getDeviceArgumentsRadioVal("Ultrix", "in"));
		assertEquals("c", loader.getDeviceArgumentsComment("Ultrix", "in"));
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("in", "src");
		variables.put("rv", "rv");
		// The API variables map each argument to its variable attribute ("in" to "src") and also
		// hold the radiovar name, mapped to itself.
		assertEquals(variables, loader.getDeviceAPIArgumentVariables("Switcher"));
		assertEquals(Arrays.asList("inc.js"), loader.getDeviceAPIIncludes("Ultrix"));
		// The parameter values are keyed first by device name and then by variable, giving the
		// oid.
		assertEquals("0x1", loader.getDeviceAPIParamValues().get("Switcher").get("gain"));
	}

	/** Writes the file into the library and runs the UI thread until the loader knows the block. */
	static void change(String path, String xml, String block) throws Exception {
		write(library, path, xml);
		// The loop allows up to 15 seconds and pumps the SWT event queue, because the reload is
		// expected to reach the loader through the UI thread.
		long end = System.currentTimeMillis() + 15000;
		while (!loader.hasBlockDefinition(block) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// An empty timer runnable is enough to wake display.sleep after 100 ms, so the
				// deadline and the loader are checked again even when no other event arrives.
				display.timerExec(100, () -> { });
				display.sleep();
			}
		}
		// Fails here, rather than hanging, when 15 seconds pass without the block appearing.
		assertTrue(loader.hasBlockDefinition(block));
	}

	@Test
	public void reloadsAFileAddedToTheLibrary() throws Exception {
		change("fresh.xml", "<b><block name='t_fresh'/></b>", "t_fresh");
		// Rewriting the same file with another block replaces its entry. The keys still end at
		// "1.00000", which now shows t_fresh2 twice, because a block with no title uses its name
		// as its title.
		change("fresh.xml", "<b><block name='t_fresh2'/></b>", "t_fresh2");
		assertEquals(Arrays.asList("0", "0.0", "0.0.00000", "0.0.00001", "0.1", "0.1.00000", "1", "1.00000"), Arrays.asList(loader.getControlBlocks().keySet().toArray()));
		assertArrayEquals(new String[] { "t_fresh2", "t_fresh2" }, loader.getControlBlocks().get("1.00000"));
		// Two top-level children, matching the keys "0" for the Sub folder and "1" for fresh.xml.
		assertEquals(2, loader.getControlBlocksTree().getChildCount());
		// Reloading one file leaves the object and device data from the other files in place.
		assertEquals(Arrays.asList("Obj"), loader.getObjectNames());
		assertEquals(Arrays.asList("inc.js"), loader.getDeviceAPIIncludes("Ultrix"));
	}

	@Test
	public void lookUpRules() throws Exception {
		// Longer names are expected to match a device: "Switcher-A-2@host" and "Ultricore
		// Controller 9" both give its blocks, while "Mixer-1" and null give null.
		assertEquals(Arrays.asList("t_take"), loader.getDeviceAPIBlocks("Switcher-A-2@host"));
		assertEquals(Arrays.asList("t_take"), loader.getDeviceAPIBlocks("Ultricore Controller 9"));
		assertNull(loader.getDeviceAPIBlocks("Mixer-1"));
		assertNull(loader.getDeviceAPIBlocks(null));

		// Adding the same function twice keeps one copy, and the delete removes it again.
		loader.addFunctionToDeviceAPIBlocks("Switcher", "fn");
		loader.addFunctionToDeviceAPIBlocks("Switcher", "fn");
		assertEquals(1, Collections.frequency(loader.getDeviceAPIBlocks("Switcher"), "fn"));
		loader.deleteFunctionToDeviceAPIBlocks("Switcher", "fn");
		assertFalse(loader.getDeviceAPIBlocks("Switcher").contains("fn"));

		// Removal by title drops only the block with the title "A one" (t_a1) and leaves t_a2 from
		// the same file.
		loader.removeDefinitionTitle("A one");
		assertFalse(loader.hasBlockDefinition("t_a1"));
		assertTrue(loader.hasBlockDefinition("t_a2"));

		// Unknown names give null for a definition or an argument list, but an empty string for
		// single values such as the initial block or an argument default.
		assertNull(loader.getBlockDefinition("nope", null, null));
		assertNull(loader.getObjectArguments("Nope"));
		assertEquals("", loader.getInitialBlock("Nope"));
		assertEquals("", loader.getDeviceArgumentsDefault("Nope", "in"));
	}

	@Test
	public void aNonIntegerWidthEndsTheLoadOfItsFile() throws Exception {
		File install = Files.createTempDirectory("install").toFile();
		write(new File(install, "VisualLanguage"), "w.xml", "<b><block name='t_wide'><width>wide</width></block><block name='t_after'/></b>");
		// A new loader rather than the shared one, so the failing file never enters the library
		// the other tests use; loadBlockFiles reads the install now named by the property.
		BlockDescriptorLoader other = new BlockDescriptorLoader();
		System.setProperty("eclipse.home.location", install.toURI().toString());
		other.loadBlockFiles(BlockReader.getSharedRegistry());
		// Neither block is defined: the load stops at the bad width, so t_after, which follows it
		// in the same file, is lost too.
		assertFalse(other.hasBlockDefinition("t_wide"));
		assertFalse(other.hasBlockDefinition("t_after"));
	}
}
