package com.tallarix.common.visuallogic.blocks;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * Stand-in for the host program's block argument data.
 */
public class Attribute {

	private String name, attType, type, tag, defaultValue, choices;
	private Boolean extendable = false;
	private Node typeNode;
	private Map<?, String> namedChoices;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getAttType() { return attType; }
	public void setAttType(String attType) { this.attType = attType; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	/** A type described by child elements (radio buttons, combo entries), kept as its node. */
	public void setType(String type, Node typeNode) {
		this.type = type;
		this.typeNode = typeNode;
	}

	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }

	public String getDefaultValue() { return defaultValue; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

	public String getChoices() { return choices; }
	public void setChoices(String choices) { this.choices = choices; }

	public void setNamedChoices(Map<?, String> namedChoices) { this.namedChoices = namedChoices; }

	public Boolean getExtendable() { return extendable; }
	public void setExtendable(Boolean extendable) { this.extendable = extendable; }
}
