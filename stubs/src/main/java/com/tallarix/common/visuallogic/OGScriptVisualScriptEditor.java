package com.tallarix.common.visuallogic;

/**
 * Stand-in for the host program's visual script editor: keeps the icon-size preference that its
 * editors draw blocks with.
 */
public class OGScriptVisualScriptEditor {

	private static volatile int iconSize = 0;

	public static int getPreferences() {
		return iconSize;
	}

	public static void setPreferences(int size) {
		iconSize = size;
	}
}
