/*
 * Turns the product-tree selection into an equipment context in the visual panel editor, and
 * builds the tree the user picks from. handleSelected first maps NK router nodes to an NK device
 * whose IPS is registered and adds an nk-router context. It then resolves the selection to an
 * enclosing device wrapper and, if that device allows reading, adds an opengear context. getTree
 * wraps the product tree root, which it gets as an OSGi service. getDeviceFromTree and
 * getFrameFromTree walk the tree in a similar way but only return a device or frame, leaving the
 * editor unchanged.
 */
package com.tallarix.common.visuallogic.rice;

import com.codan.ipscomms.IPSCommsRegistry;
import com.tallarix.common.visuallogic.PanelEditorSyntaxVisualLanguage;
import com.tallarix.common.visuallogic.sidepanels.NewDeviceFromTreeHandler;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.gear.rice.tree.IDeviceWrapper;
import com.tallarix.nk.rice.tree.NKDeviceTreeObject;
import com.tallarix.nk.rice.tree.NKTopTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObjectModel;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class DeviceFromTreeHandler implements NewDeviceFromTreeHandler.IDeviceFromTreeHandler {

	@Override
	public void createSelectedDeviceFromTree(JTree tree, PanelEditorSyntaxVisualLanguage panelEditor, boolean addSubscription) {
		// With nothing selected this is null, which reaches the final else branch of
		// handleSelected and returns without changes.
		TreeObject component = (TreeObject) tree.getLastSelectedPathComponent();
		handleSelected(component, panelEditor, addSubscription);
    }
	
	public void handleSelected(TreeObject component, PanelEditorSyntaxVisualLanguage panelEditor, boolean addSubscription) {
		Object o = component;
		String objectid = "none";
		String contexttype = "none";
		String objecttype = "none";
		
		IDeviceWrapper newcomponent = null;

		// An NK device is replaced by its parent. If that parent is the NK top node, the loop
		// below picks its first child with a registered IPS, which may not be the clicked node. If
		// no child is registered, no nk-router context is added.
		if(o instanceof NKDeviceTreeObject) {
			TreeParent tp = ((TreeObject)o).getParent();
			o = tp;
		}
		if(o instanceof NKTopTreeObject) {
			NKTopTreeObject nld = (NKTopTreeObject) o;
			NKDeviceTreeObject nkdto;
			
			// pick the first NK device whose IPS is registered
			TreeObject[] tp = nld.getChildren();
			for(int i=0; i< tp.length; i++) {
				if (tp[i] instanceof NKDeviceTreeObject)
				{
					nkdto = (NKDeviceTreeObject) tp[i];
					objectid = nkdto.getPrimaryIdentifier();
					// The IPS id is the third colon-separated field, so "x:y:z" gives "z". An
					// identifier with fewer than three fields throws here.
					String[] parts= objectid.split(":" );
					objectid = parts[2];
					
					if (IPSCommsRegistry.getInstance().findIPS(objectid)!=null) {
						o = nkdto;
						break;
						
					}
				}
			}	
		}
		
		// The nk-router context reuses the object type as the model, passes no Device and never
		// subscribes. Processing then continues with the same o through the device-wrapper checks
		// below.
		if (o instanceof NKDeviceTreeObject)
		{
			NKDeviceTreeObject nkcomponent = (NKDeviceTreeObject) o;
			objectid = nkcomponent.getPrimaryIdentifier();
			String[] parts= objectid.split(":" );
			objectid = parts[2];
			contexttype = "nk-router";
			objecttype = "NK_IPS";
			// get ID here
			String model = objecttype;
			panelEditor.addDeviceAPIIncludes(objecttype);
			panelEditor.addNewEquipmentContext(contexttype,objectid, objecttype, model, null, nkcomponent.getDisplayName(),false);
		    panelEditor.repaint();						
		}

		// Climbs through consecutive IDeviceWrapper parents, so selecting a sub-device adds its
		// outermost device.
		if(o instanceof IDeviceWrapper) {
			TreeParent tp = ((TreeObject)o).getParent();
			while(tp instanceof IDeviceWrapper) {
				o = tp;
				tp = ((TreeObject)o).getParent();
			}
			newcomponent = (IDeviceWrapper) o;
		} else if(o instanceof TreeParent) {
			TreeParent tnode = (TreeParent) o;
			// Each direct child that is a device wrapper is handled by a recursive call.
			// newcomponent stays null, so this call then returns without adding anything itself.
			if(tnode.hasChildren()) {
				for(TreeObject to:tnode.getChildren()) {
					if(to instanceof IDeviceWrapper) {
						handleSelected(to, panelEditor, addSubscription);
					}
				}
			} else {
				// A childless parent uses its nearest IDeviceWrapper ancestor and does not climb
				// further, unlike the leaf branch below.
				TreeParent node = ((TreeObject)o).getParent();
				if(node!=null) {
					while(!(node instanceof IDeviceWrapper)) {
						node = node.getParent();
						if(node == null) { break; }
					}
					
					if(node!=null) {
						newcomponent = (IDeviceWrapper) node;
					}
				}
			}
		} else {
			// A leaf resolves to its nearest IDeviceWrapper ancestor, then climbs to the outermost
			// one. No selection resolves to nothing.
			TreeParent node = o == null ? null : ((TreeObject)o).getParent();
			if(node!=null) {
				while(!(node instanceof IDeviceWrapper)) {
					node = node.getParent();
					if(node == null) { break; }
				}
				
				if(node!=null) {
					TreeObject newnode = node;
					node = newnode.getParent();
					while(node instanceof IDeviceWrapper) {
						newnode = node;
						node = newnode.getParent();
					}					
					newcomponent = (IDeviceWrapper) newnode;
				}
			}
		}

		if(newcomponent==null) {
			return;
		}

		// The opengear context uses the wrapper's whole identifier, not a split field as the NK
		// path does.
		objectid = newcomponent.getPrimaryIdentifier();
		contexttype = "opengear";
		// get ID here
		Device mydevice = newcomponent.getDevice();
	  	
		
	  		// Only devices granting read access get a context. A subscription is requested only
	  		// when the caller asks for one and the device supports it.
	  		if (mydevice != null && mydevice.isAllowed("read") ) {
	  			boolean hasSubscription = addSubscription;
	  			if (!mydevice.isSupportsSubscription()) {
	  				hasSubscription = false;
	  			}
	  			objecttype = mydevice.getBaseName();
	  			String model = objecttype;

  			    panelEditor.addDeviceAPIIncludes(objecttype);
		  		panelEditor.addNewEquipmentContext(contexttype,objectid, objecttype, model, mydevice, null, hasSubscription);
				panelEditor.repaint();
			}	
    }

	/**
	 * Hiding the root makes the top-level products the first rows. A null renderer argument is
	 * replaced by the icon-aware default from getRenderer.
	 */
	public JTree getTree(TreeCellRenderer cellRenderer) {
		JTree tree = new JTree();
		
		TreeObject root = getProductTreeRoot();
		
		tree.setRootVisible(false);
		
		tree.setCellRenderer(getRenderer(cellRenderer));
		TreeObjectModel model = new TreeObjectModel(root);
		TreeObjectModel.TreeObjectFilter filter = new TreeObjectModel.DefaultTreeObjectFilter();
		model.setFilter(filter);
		tree.setModel(model);
		
		return tree;
	}
	
	/**
	 * Each lookup step, whether the bundle, the service reference or the service, returns null
	 * when it finds nothing.
	 */
	private TreeObject getProductTreeRoot() {
		Bundle bundle = Platform.getBundle("com.tallarix.rice.graphnav");
		if(bundle==null)
			return null;
		
		ServiceReference<ProductTreeManager> ref = bundle.getBundleContext().getServiceReference(ProductTreeManager.class);
		if(ref==null)
			return null;
		
		ProductTreeManager productTreeManager = bundle.getBundleContext().getService(ref);
		if(productTreeManager==null)
			return null;
		
		return productTreeManager.getProductTreeRoot();
	}
	
	private TreeCellRenderer getRenderer(TreeCellRenderer cellRenderer) {
		if(cellRenderer!=null)
			return cellRenderer;
		cellRenderer = new DefaultTreeCellRenderer() {

			private static final long serialVersionUID = 4997906372944146248L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				
				Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				// Keeps the default label text and selection look, and swaps in the model's icon
				// for the node only when the model supplies one.
				if(comp instanceof JLabel) {
					if(tree.getModel() instanceof TreeObjectModel) {
						
						Icon icon = ((TreeObjectModel)tree.getModel()).getIconFor(value);
						if(icon!=null) {
							((JLabel)comp).setIcon(icon);
						}
					}
				}
				
				return comp;
			}
			
		};
		
		return cellRenderer;
	}
	
	/**
	 * Unlike handleSelected, a parent with children yields null here instead of recursing, and NK
	 * nodes get no special handling.
	 */
	public Device getDeviceFromTree(JTree tree, PanelEditorSyntaxVisualLanguage panelEditor) {
		TreeObject component = (TreeObject) tree.getLastSelectedPathComponent();
		IDeviceWrapper newcomponent = null;
		if(component instanceof IDeviceWrapper) {
			TreeParent tp = component.getParent();
			while(tp instanceof IDeviceWrapper) {
				component = tp;
				tp = component.getParent();
			}
			newcomponent = (IDeviceWrapper)component;
		} else if(!(component instanceof TreeParent)) {
			TreeParent node = component == null ? null : component.getParent();
			if(node!=null) {
				while(!(node instanceof IDeviceWrapper)) {
					node = node.getParent();
					if(node == null) { break; }
				}
				
				if(node!=null) {
					component = node;
					node = component.getParent();
					while(node instanceof IDeviceWrapper) {
						component = node;
						node = component.getParent();
					}					
					newcomponent = (IDeviceWrapper) component;
				}
			}
		} else {
			TreeParent tnode = (TreeParent)component;
			if(!tnode.hasChildren()) {
				TreeParent node = component.getParent();
				if(node!=null) {
					while(!(node instanceof IDeviceWrapper)) {
						node = node.getParent();
						if(node == null) { break; }
					}
					
					if(node!=null) {
						newcomponent = (IDeviceWrapper)node;
					}
				}
			}
		}
		if(newcomponent==null) {
			return null;
		}
		
		return newcomponent.getDevice();
	}
	
	/**
	 * A selected frame node returns its frame directly. Otherwise the result is the frame of
	 * whatever device getDeviceFromTree resolves, or null.
	 */
	public GearFrame getFrameFromTree(JTree tree, PanelEditorSyntaxVisualLanguage panelEditor) {
		TreeObject component = (TreeObject) tree.getLastSelectedPathComponent();
		if(component instanceof FrameWrapper) {
			return ((FrameWrapper)component).getFrame();
		}
		
		Device device = getDeviceFromTree(tree, panelEditor);
		if(device!=null) {
			return device.getFrame();
		}
		return null;
	}


}
