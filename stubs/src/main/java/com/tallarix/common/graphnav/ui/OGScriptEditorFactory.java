package com.tallarix.common.graphnav.ui;

/**
 * Stand-in for the host program's script editor factory: keeps the default factory that new
 * editors are created from.
 */
public class OGScriptEditorFactory {

	private static OGScriptEditorFactory defaultFactory = new OGScriptEditorFactory();

	public static synchronized OGScriptEditorFactory getDefault() {
		return defaultFactory;
	}

	public static synchronized void setDefault(OGScriptEditorFactory factory) {
		defaultFactory = factory;
	}
}
