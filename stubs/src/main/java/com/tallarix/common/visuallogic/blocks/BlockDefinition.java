package com.tallarix.common.visuallogic.blocks;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Stand-in for the host program's block definition data.
 */
public class BlockDefinition {

	private String name, title = "", help, color, outputTag, translation, icon, addVar, addVarName, disabledReason, sourceFile;
	private Integer width;
	private Boolean editable = false, output = false, topFlow = false, bottomFlow = false, disabled = false;
	private LinkedHashMap<String, Attribute> arguments = new LinkedHashMap<String, Attribute>();
	private final LinkedHashMap<String, String> conditionalTranslations = new LinkedHashMap<String, String>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getHelp() { return help; }
	public void setHelp(String help) { this.help = help; }

	public void setColor(String color) { this.color = color; }

	public String getSourceFile() { return sourceFile; }
	public void setSourceFile(String sourceFile) { this.sourceFile = sourceFile; }

	public Integer getWidth() { return width; }
	public void setWidth(Integer width) { this.width = width; }

	public Boolean getEditable() { return editable; }
	public void setEditable(Boolean editable) { this.editable = editable; }

	public Boolean getOutput() { return output; }
	public void setOutput(Boolean output) { this.output = output; }

	public String getOutputTag() { return outputTag; }
	public void setOutputTag(String outputTag) { this.outputTag = outputTag; }

	public String getTranslation() { return translation; }
	public void setTranslation(String translation) { this.translation = translation; }

	/** A translation used only where its condition holds. */
	public void setTranslation(String translation, String condition) {
		conditionalTranslations.put(condition, translation);
	}

	/** The icon's path, relative to the block file it was read from. */
	public void setIcon(String icon, File blockFile) {
		this.icon = new File(blockFile.getParentFile(), icon).getPath();
	}

	public void setAddVar(String addVar) { this.addVar = addVar; }

	public void setAddVarName(String addVarName) { this.addVarName = addVarName; }

	public Boolean getTopFlow() { return topFlow; }
	public void setTopFlow(Boolean topFlow) { this.topFlow = topFlow; }

	public Boolean getBottomFlow() { return bottomFlow; }
	public void setBottomFlow(Boolean bottomFlow) { this.bottomFlow = bottomFlow; }

	public void setDisabled(Boolean disabled) { this.disabled = disabled; }

	public void setDisabledReason(String disabledReason) { this.disabledReason = disabledReason; }

	public LinkedHashMap<String, Attribute> getArguments() { return arguments; }
	public void setArguments(LinkedHashMap<String, Attribute> arguments) { this.arguments = arguments; }
}
