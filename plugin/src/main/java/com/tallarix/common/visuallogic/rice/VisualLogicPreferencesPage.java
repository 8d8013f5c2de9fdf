/*
 * A preference page that offers four icon sizes for the visual script editor. The choice is stored
 * as the combo's selection index in the plug-in's preference store. loadPrefs fills the combo from
 * the store, and savePrefs writes the index back, passes it to the editor and persists the store.
 * Apply and OK both save, and OK succeeds only if the save left no error message.
 */
package com.tallarix.common.visuallogic.rice;

import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VisualLogicPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	private IPreferenceStore preferences;
	private Combo iconSize;
	/**
	 * The stored value is a position in this array, so reordering the array changes what saved
	 * values mean.
	 */
	private String iconChoices[] = {"Small","Medium","Large","None"};

	/**
	 * Resets only the combo to Small. The store changes only when Apply or OK saves.
	 */
	protected void performDefaults() {
		if ( iconSize!=null )
		{
			iconSize.setItems(iconChoices);
			iconSize.select(0);
		}
		super.performDefaults();
	}

	public void init(IWorkbench workbench) {
		loadPrefs();
	}

	/**
	 * init calls this before the combo exists, which only fetches the store. createContents calls
	 * it again to select the saved index.
	 */
	public void loadPrefs() {
		//Reload preferences
		if(preferences==null) {
			preferences = Activator.getDefault().getPreferenceStore();
		}
		if(preferences!=null ) {
			if ( iconSize!=null )
			{
				if(preferences.contains(Activator.PROP_VL_ICONSIZE)) {
					iconSize.select(preferences.getInt(Activator.PROP_VL_ICONSIZE));
				}
				else
				{
					iconSize.select(0);  // default to small icon 
				}
			}

		}
	}

	public void savePrefs() {
		//Save preferences
		if(preferences==null) {
			preferences = Activator.getDefault().getPreferenceStore();
		}
		if ( iconSize!=null )
		{
			preferences.setValue(Activator.PROP_VL_ICONSIZE, iconSize.getSelectionIndex()  );
		}
		OGScriptVisualScriptEditor.setPreferences(iconSize.getSelectionIndex());

		// Saves only when the store reports changes. A store that cannot persist is updated only
		// in memory.
		if(preferences.needsSaving()) {
			if(preferences instanceof IPersistentPreferenceStore) {
				try {
					((IPersistentPreferenceStore)preferences).save();
					// Clears any earlier failure so a later OK can close the page.
					setErrorMessage(null);
				} catch (IOException e) {
					// Shown on the page; OK then keeps the dialog open.
					setErrorMessage("Could not save the icon size: " + e.getLocalizedMessage());
				}
			}
		}
	}

	protected Control createContents(Composite parent) {
		Composite prefComposite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2,false);
		prefComposite.setLayout(gl);
		Label label = new Label(prefComposite,SWT.NONE);
		label.setText("Icon Size:");
		label.setLayoutData(new GridData(SWT.RIGHT,SWT.FILL,false,false,1,1));
		
		// READ_ONLY accepts no typed text, so one of the choices stays selected.
		iconSize = new Combo(prefComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		iconSize.setItems(iconChoices);
		loadPrefs();
		return prefComposite;
	}

	protected void performApply() {
		//Make sure that the new changes are saved
		savePrefs();
		super.performApply();
	}

	public boolean performOk() {
		//Make sure that the new changes are saved
		savePrefs();
		return getErrorMessage() == null && super.performOk();
	}
}
