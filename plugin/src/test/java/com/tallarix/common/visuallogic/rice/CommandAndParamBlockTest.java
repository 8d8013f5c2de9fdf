/*
 * Checks the block definitions that the shared registry's loader builds on request. Command blocks
 * come from a JSON string naming a command's oid and the equipment context or device it belongs
 * to; parameter blocks come from a parameter's name or from a Param object. Setup boots the host,
 * loads the library and registers two equipment contexts on one PanelEditorSyntaxVisualLanguage.
 * dev1 holds a Switcher device with one command whose arguments cover each constraint kind; dev2's
 * device has no commands. The tests pass that panel to the loader so the JSON's ids can be
 * resolved against it.
 */
package com.tallarix.common.visuallogic.rice;

import static org.junit.Assert.*;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.visuallogic.PanelEditorSyntaxVisualLanguage;
import com.tallarix.common.visuallogic.blocks.Attribute;
import com.tallarix.common.visuallogic.blocks.BlockDefinition;
import com.tallarix.common.visuallogic.readers.BlockReader;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.BasicParamInfo;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintStringChoice;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

/** Command blocks from JSON descriptors, parameter blocks on the library's parameter blocks. */
public class CommandAndParamBlockTest {

	static Framework framework;
	static BlockDescriptorLoader loader;
	static PanelEditorSyntaxVisualLanguage panel = new PanelEditorSyntaxVisualLanguage();
	static IStyledElementContext deviceContext;

	@BeforeClass
	public static void setUp() throws Exception {
		framework = TestHost.boot(Files.createTempDirectory("ws").toFile());
		BlockReader.getSharedRegistry().loadBlocks();
		loader = (BlockDescriptorLoader) BlockReader.getSharedRegistry().getDescriptorLoader();

		// The block title keeps only the text before the parenthesis, trailing space included:
		// "Recall (preset)" gives "Recall ".
		Command command = new Command(new BasicParamInfo("0x30", "Recall (preset)", false), "recall", true);
		// The config property p.help becomes the block's help text.
		command.getDefinition().setConfigProperty("p.help", "Recalls");
		Map<String, String> choices = Collections.singletonMap("a", "A");
		// There is one argument of each kind, and commandBlockFromADescriptor checks the widget
		// each one gets. An int choice gives a combo and a plain number a spinner. A string choice
		// gives an editable combo. A string-string choice gives a combo with true and an editable
		// combo with false. A plain string gives a text box.
		command.addArgument("n", new ParamNumber("0x31", "N", new ConstraintIntChoice(Collections.singletonMap(1, "One")), false, 1));
		// Its initial value 4 becomes the speed argument's default, "4".
		command.addArgument("speed", new ParamNumber("0x32", "Speed", null, false, 4));
		command.addArgument("name", new ParamString("0x33", "Name", new ConstraintStringChoice(choices), false, "a"));
		command.addArgument("mode", new ParamString("0x34", "Mode", new ConstraintStringStringChoice(choices, true), false));
		command.addArgument("label", new ParamString("0x35", "Label", new ConstraintStringStringChoice(choices, false), false));
		command.addArgument("text", new ParamString("0x36", "Text", null, false));
		// A struct with sub-oids x and y, each a number. The block gets two spinners, 0x37.x and
		// 0x37.y, and the call nests them as "pos": {"pos_x": ..., "pos_y": ...}.
		command.addArgument("pos", new ParamStruct("0x37", "Pos", new ISubParamParent() {
			public String[] getSubOids() {
				return new String[] { "x", "y" };
			}

			public ISubParam getSubParam(String subOid) {
				// ISubParam is written as a lambda that builds a new ParamNumber with oid "0x37."
				// plus the sub-oid on each call.
				return () -> new ParamNumber("0x37." + subOid, subOid, null, false, 0);
			}
		}));
		Device device = new Device("Switcher", null, true, "read");
		device.addCommand(command);
		// dev1 is the context the JSON descriptors name; the returned context is kept to build a
		// block from inside it.
		deviceContext = panel.addNewEquipmentContext("opengear", "dev1", "Switcher", "Switcher", device, null, false);
		// dev2's device has no command 0x30, so a descriptor that names 0x30 in dev2 gives no
		// block.
		panel.addNewEquipmentContext("opengear", "dev2", "Switcher", "Switcher", new Device("Other", null, true), null, false);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestHost.stop(framework);
	}

	/**
	 * Passes the shared panel so the loader can resolve contextid and deviceid against its
	 * equipment contexts; current is the context the block is built in, or null.
	 */
	static BlockDefinition command(String json, IStyledElementContext current) {
		return loader.getBlockDefinition(json, current, panel);
	}

	@Test
	public void commandBlockFromADescriptor() {
		BlockDefinition block = command("{\"type\":\"command\",\"oid\":\"0x30\",\"contextid\":\"dev1\",\"deviceid\":\"dev1\"}", null);
		assertEquals("Recall ", block.getTitle());
		assertEquals("Recalls", block.getHelp());
		Map<String, String> types = new LinkedHashMap<String, String>();
		for (Attribute attribute : block.getArguments().values())
			types.put(attribute.getName(), attribute.getType());
		// The arguments map is keyed by the command's argument names (see get("speed") below),
		// while each Attribute's name is the parameter's oid. A callback argument comes last as an
		// unquoted text box.
		assertEquals("{0x31=WIDGET_COMBO, 0x32=WIDGET_SPINNER, 0x33=WIDGET_COMBO_EDITABLE, 0x34=WIDGET_COMBO, 0x35=WIDGET_COMBO_EDITABLE,"
				+ " 0x36=WIDGET_TEXTBOX, 0x37.x=WIDGET_SPINNER, 0x37.y=WIDGET_SPINNER, callback=WIDGET_TEXTBOX_unquoted}", types.toString());
		assertEquals("4", block.getArguments().get("speed").getDefaultValue());
		// With no current context the call names "opengear:dev1". Each argument becomes a ~name~
		// placeholder, and struct members are prefixed with the struct's key.
		assertEquals("params.executeCommand(\"opengear:dev1\", \"recall\", {\"n\": ~n~, \"speed\": ~speed~, \"name\": ~name~, \"mode\": ~mode~,"
				+ " \"label\": ~label~, \"text\": ~text~, \"pos\": {\"pos_x\": ~pos_x~, \"pos_y\": ~pos_y~}}, ~callback~);", block.getTranslation());

		// In its own context, by device ID, the call leaves the context out.
		block = command("{\"type\":\"command\",\"oid\":\"0x30\",\"contextid\":\"gone\",\"deviceid\":\"dev1\"}", deviceContext);
		assertTrue(block.getTranslation().startsWith("params.executeCommand(\"recall\", {"));
	}

	@Test
	public void commandDescriptorsThatGiveNoBlock() {
		// Malformed JSON gives null rather than an exception.
		assertNull(command("{\"type\":\"command\",\"oid\":", null));
		// Any type other than "command" gives null.
		assertNull(command("{\"type\":\"param\",\"oid\":\"0x30\",\"contextid\":\"dev1\"}", null));
		// No oid, then neither id known, then a context whose device lacks the command: each gives
		// null.
		assertNull(command("{\"type\":\"command\",\"contextid\":\"dev1\"}", null));
		assertNull(command("{\"type\":\"command\",\"oid\":\"0x30\",\"contextid\":\"x\",\"deviceid\":\"y\"}", null));
		assertNull(command("{\"type\":\"command\",\"oid\":\"0x30\",\"contextid\":\"dev2\"}", null));
	}

	@Test
	public void parameterBlocksFromANameAndFromAParam() {
		// The name is "param_" plus the context id, "&" and the parameter name. The title is cut
		// before the parenthesis, as with command titles, giving "Gain ".
		BlockDefinition block = loader.createParamBlock("Gain (x)", null, "c1", null, "Switcher", false);
		assertEquals("param_c1&Gain (x)", block.getName());
		assertEquals("Gain ", block.getTitle());
		assertEquals("^TranslateParameter(param_c1&Gain (x)1,c12,~SET~)^", block.getTranslation());
		// The help is HTML with the device name on the first line, then the parameter name and a
		// fixed sentence.
		assertEquals("<html>Switcher<br>Gain (x) Gets or sets a device parameter.</html>", block.getHelp());
		// The new block is registered with the loader, so a look-up by its name returns the same
		// instance.
		assertSame(block, loader.getBlockDefinition("param_c1&Gain (x)", null, null));

		// With index "3" and true, the name gains "[3]" and an INDEX argument with default 3 comes
		// before SET. The translation then switches to TranslateParameterWithIndex.
		block = loader.createParamBlock("Gain (x)", "3", "c1", null, "Switcher", true);
		assertEquals("param_c1&Gain (x)[3]", block.getName());
		assertEquals("3", block.getArguments().get("INDEX").getDefaultValue());
		assertEquals(Arrays.asList("INDEX", "SET"), Arrays.asList(block.getArguments().keySet().toArray()));
		assertEquals("^TranslateParameterWithIndex(param_c1&Gain (x)[3]1,c12,~INDEX~3,~SET~)^", block.getTranslation());

		// Built from a Param, the name appends the oid in parentheses, "Level (0x12)", while the
		// title is the bare parameter name.
		Param<?> level = new ParamNumber("0x12", "Level", null, true);
		block = loader.createParamBlock(level, "2", "c1", null, "Switcher");
		assertEquals("param_c1&Level (0x12)[2]", block.getName());
		assertEquals("Level", block.getTitle());
		assertEquals("2", block.getArguments().get("INDEX").getDefaultValue());
		assertEquals(Integer.valueOf(140), block.getWidth());
		assertSame(block, loader.getBlockDefinition("param_c1&Level (0x12)[2]", null, null));

		// A blank name " " makes the title fall back to the oid "0x13", while the block name still
		// carries the blank: "param_c1&  (0x13)".
		block = loader.createParamBlock(new BasicParamInfo("0x13", " ", false), null, "c1", null, "Switcher");
		assertEquals("0x13", block.getTitle());
		assertEquals("param_c1&  (0x13)", block.getName());
	}
}
