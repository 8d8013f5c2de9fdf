package com.tallarix.common.visuallogic;

import com.tallarix.common.graphnav.ui.OGScriptEditorFactory;

/**
 * Stand-in for the host program's factory of visual (block) script editors.
 */
public class OGScriptVisualEditorFactory extends OGScriptEditorFactory {
}
