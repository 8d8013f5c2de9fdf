/*
 * Reads visual-language block definitions from XML files in a VisualLanguage folder under the
 * application home, watches that folder, and rereads all of it on the UI thread once changes
 * settle. The read walks the folder in sorted order. Folders named Objects and Devices go to the
 * object and device readers. Other folders and XML files become nodes of a Swing tree and dotted
 * position keys in blockTree. Every block element found is parsed by readOneBlock into the static
 * blockDefs map, keyed by type. Getters then serve definitions and lookup tables, and build
 * command and parameter blocks on demand, the latter from a loaded "parameter" or
 * "parameter_array" template, so loadBlockFiles must run first.
 */
package com.tallarix.common.visuallogic.rice;

import com.tallarix.common.connection.util.FileWatcher;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.XMLUtils;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.common.visuallogic.IContextFinder;
import com.tallarix.common.visuallogic.blocks.Attribute;
import com.tallarix.common.visuallogic.blocks.BlockDefinition;
import com.tallarix.common.visuallogic.readers.BlockReader;
import com.tallarix.common.visuallogic.sidepanels.BlockTreeNode;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceContextMatcher;
import com.tallarix.gear.param.BasicParamInfo;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintStringChoice;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.widgets.Display;
import org.mozilla.javascript.json.JsonParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class that handles reading xml files and loading block definitions
 */
public class BlockDescriptorLoader implements BlockReader.IBlockDescriptorLoader {    
    /**
     * Joins the context and the parameter name in parameter block names, which take the form
     * param_<context>&<name>; see both createParamBlock overloads.
     */
    public static final String DEVICE_PARAM_DELIMITER = "&";
    
    // used to get device (context)
    private DeviceContextMatcher contextMatcher = new DeviceContextMatcher();

    // the files and directory location of the xml files
    private FileWatcher watch = null;
    /**
     * Listener registered on watch; close removes it before a new load, so an earlier listener
     * stops scheduling rereads.
     */
    private FileWatcher.FileChangeListener fcl = null;
    /**
     * Running position counter for entries at the current folder level; processChanges resets it
     * to zero, and readBlockDefinition saves and restores it around each recursion.
     */
    private int fileCount = 0;
    
    // used to prevent checking too often
    private volatile boolean checkNeeded = true;
    /**
     * Files reported by the watcher thread, guarded by synchronizing on this set itself;
     * checkNeeded stays false from the first report until the timed reread drains the set, so a
     * burst of reports schedules one reread.
     */
    private Set<File> awaitingProcessing = new HashSet<File>();

    // the object that holds the xml blocks
    public TreeMap<String, String[]> blockTree = new TreeMap<String, String[]>();
    /**
     * Static, so every loader instance shares it. Keys are block types, or generated names for
     * command and parameter blocks. processChanges does not clear it, so a type read earlier stays
     * until another definition of that type replaces it or removeDefinitionTitle drops it.
     */
    static LinkedHashMap<String, BlockDefinition> blockDefs = new LinkedHashMap<String, BlockDefinition>();

           
    // the objects 
    private ArrayList<String> objectList = new ArrayList<String>();
    /**
     * Object name to the block types listed in that object's blocks element, replaced whenever a
     * file with the same object name is read.
     */
    private HashMap<String, ArrayList<String>> objectBlocks = new HashMap<String, ArrayList<String>>();
    /**
     * Object name to the type attribute of its initial_block element; getInitialBlock returns ""
     * for names with no entry.
     */
    private HashMap<String, String> objectInitialBlocks = new HashMap<String, String>();
    /**
     * Object name to the value attribute of its initial_value element; getInitialValue returns ""
     * for names with no entry.
     */
    private HashMap<String, String> objectInitialValues = new HashMap<String, String>();
   
    
    // object arguments 
    private HashMap<String, ArrayList<String>> objectArguments = new HashMap<String, ArrayList<String>>();
            
    // devices 
    private ArrayList<String> deviceList = new ArrayList<String>();

    
    // the device api definitions, keyed by device name
    private HashMap<String, ArrayList<String>> deviceAPIArguments = new HashMap<String, ArrayList<String>>();
    /**
     * Device name to the text of each api element read for it, appended in reading order;
     * processChanges clears it so a reread does not add the same includes twice.
     */
    private HashMap<String, ArrayList<String>> deviceAPIincludes = new HashMap<String, ArrayList<String>>();
    /**
     * Device name to a map from variable name to variable name, built in readDeviceAPIArguments
     * from variable and radiovar attributes.
     */
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentVariables = new HashMap<String, HashMap<String, String>>();
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentDefaults = new HashMap<String, HashMap<String, String>>();
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentHelp = new HashMap<String, HashMap<String, String>>();
    /**
     * The radio, radiovar, radioval and comment maps below follow the same shape: device name to
     * argument name to the raw attribute value, each filled in readDeviceAPIArguments.
     */
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentRadio = new HashMap<String, HashMap<String, String>>();
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentRadioVar = new HashMap<String, HashMap<String, String>>();
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentRadioVal = new HashMap<String, HashMap<String, String>>();
    private HashMap<String, HashMap<String, String>> deviceAPIArgumentComment = new HashMap<String, HashMap<String, String>>();

    
    // map device names to paramnames and oid's
    private HashMap<String, Map<String, String>> deviceAPIParamValues = new HashMap<String, Map<String, String>>();
    
    /**
     * Device name to the block types its device file lists; cleared on each reread, and searched
     * by progressively shorter name prefixes in getDeviceAPIBlocks.
     */
    private HashMap<String, ArrayList<String>> deviceAPIBlocks = new HashMap<String, ArrayList<String>>();

    // define root node for the control blocks tree 
    private DefaultMutableTreeNode root;
    
    // *************************** General block definition functionality ***************************
    
	@Override
	public void loadBlockFiles(BlockReader shared) throws IOException {
		// Detaches any listener from an earlier load first, so two listeners never schedule
		// rereads for the same folder.
		close();

		// location of block definition files
        try {
                            

        // The property holds a URL text such as a file: location. Spaces are replaced by %20
        // because the URI constructor rejects a raw space. A missing property makes replace throw,
        // which the catch below reports, leaving nothing loaded.
        URI uribase = new URI(
                    System.getProperty("eclipse.home.location").replace(" ",
                                    "%20"));
        // File(URI) needs an absolute file-scheme URI without a query or fragment; any other form
        // throws IllegalArgumentException, which lands in the same catch.
        File base = new File(uribase);

            if (base.exists()) {
                // Only a VisualLanguage folder directly under the home location is read; if it is
                // missing, no watcher is set up and all tables stay empty.
                File blocks = new File(base, "VisualLanguage");
                    if (blocks.exists() && blocks.isDirectory()) {

                    // Runs on the watcher's thread; it only records the changed files and, for the
                    // first change of a burst, schedules one delayed reread on the UI thread.
                    fcl = new FileWatcher.FileChangeListener() {
                
                        @Override
                        public void fileChanged(final File directory, final File[] changedFiles) {
                            // Adding here and draining in the timer both lock the same set, so no
                            // reported file is lost between the copy and the clear.
                            synchronized (awaitingProcessing) {
                                for (File f: changedFiles) {
                                    awaitingProcessing.add(f);
                                }
                                // Acts as a latch. Example: three saves arrive 100 ms apart; the
                                // first flips checkNeeded and schedules the reread, and the next
                                // two only add their files to the set.
                                if (checkNeeded) {
                                    checkNeeded = false;
                                    // asyncExec moves to the SWT UI thread, since timerExec must
                                    // be called from that thread; Display.getCurrent() there
                                    // returns the same display.
                                    Display.getDefault().asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The 500 ms wait lets several quick saves settle
                                            // before one full reread, so a single editor save that
                                            // touches a file twice still causes one reread.
                                            Display.getCurrent().timerExec(500, new Runnable() {
                                                @Override
                                                public void run() {
                                                    File[] changedFiles = null;
                                                    synchronized (awaitingProcessing) {
                                                        // Resetting the latch inside the lock, before the
                                                        // drain, means a change reported after this point
                                                        // schedules a fresh reread instead of being dropped.
                                                        checkNeeded = true;
                                                        changedFiles = awaitingProcessing.toArray(new File[awaitingProcessing.size()]);
                                                        awaitingProcessing.clear();
                                                    }
                                                    // Runs on the UI thread, outside the lock, so the
                                                    // watcher thread can keep queuing changes meanwhile.
                                                    // The whole directory is read again, so every entry
                                                    // keeps its place and key.
                                                    processChanges(directory, new File[] { directory });
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    };
                
                    // Kept in a field so close can remove fcl from this same watcher later.
                    watch = FileWatcher.getFor(blocks);
                    watch.watchFile(blocks, fcl);
                
                    // First, synchronous read of the whole folder; later reads come only from the
                    // timer above.
                    processChanges(blocks, new File[] { blocks });                
                     }
                    }
                } catch (Exception ex) {
                    // Any failure while locating or watching the folder ends up here, and the
                    // loader stays with whatever the tables held before.
                    ex.printStackTrace();
                }
        }
	
	 /**
	  * Each entry in changedFiles is read with an empty position prefix into the fresh root node;
	  * a null array leaves all tables as they were. Maps keyed by object or device name, such as
	  * objectBlocks or the device argument maps, are not cleared here; rereading a file replaces
	  * the entries under its names.
	  */
	 public void processChanges(File directory, File[] changedFiles) {
	        if (changedFiles != null) {
	            // The entries are read into one fresh root, block map and count. The object names
	            // and device lists that reading adds to start empty too, so nothing is listed twice.
	            root = new DefaultMutableTreeNode(
	                    new BlockTreeNode("root", ""));
	            blockTree.clear();
	            fileCount = 0;
	            objectList.clear();
	            deviceAPIBlocks.clear();
	            deviceAPIincludes.clear();
	        
	        for (File f: changedFiles) {
	               readBlockDefinition(f, "", root);
	            }
	        }
	    }
	


	 /**
	  * Walks one folder, or a single file, in sorted order. subtree is the dotted prefix of every
	  * key added at this level. Example: the root has folder 1Logic holding If.xml with two
	  * blocks, then Math.xml. The keys become "0" (Logic), "0.0" (If), "0.0.00000", "0.0.00001",
	  * then "1" (Math). Inside a subfolder, numbering continues from the shared fileCount rather
	  * than from zero: a folder at key "2" gives its children keys "2.2", "2.3", and so on.
	  */
	 public void readBlockDefinition(File parentDirectory, String subtree,
	         DefaultMutableTreeNode parentTreenode) {
	        File[] blockFileList = null;

	        if (parentDirectory.isDirectory()) {
	            blockFileList = parentDirectory.listFiles();
	            // File sorting compares path names, so the tree order follows names; a leading
	            // digit lets a folder or file choose its place, and addFileNameToTree drops that
	            // digit from the shown name.
	            Arrays.sort(blockFileList);
	        } else {
	            blockFileList = new File[1];
	            blockFileList[0] = parentDirectory;
	        }

	        for (File blockFile : blockFileList) {
	          // A file that cannot be read or parsed is reported and skipped; the others still load.
	          try {

	            String thisFileName = blockFile.getName();
	            String extension = null;

	            // The Objects and Devices folders feed the object and device tables and add no
	            // tree node and no position key.
	            if (blockFile.isDirectory()
	                    && thisFileName.equals("Objects")) {
	                readObjectDefinition(blockFile);

	            } else if (blockFile.isDirectory()
	                    && thisFileName.equals("Devices")) {

	                readDeviceDefinition(blockFile);

	            } else if (blockFile.isDirectory()
	                    && !thisFileName.equals("Objects")
	                    && !thisFileName.equals("Devices")) {

	                // Any other folder becomes a tree node with an empty type and takes one
	                // position key at this level.
	                DefaultMutableTreeNode directoryNode = new DefaultMutableTreeNode(
	                        new BlockTreeNode(thisFileName, ""));
	                parentTreenode.add(directoryNode);

	                // add the directory root to the control blocks jtree
	                addFileNameToTree(subtree + fileCount, thisFileName, "");

	                // recursively look for next sub level
	                // change the parent directory and
	                // add a subtree to the names and specify a new parent
	                // directory
	                int prevFileCount = fileCount;
	                // The recursive call gets a prefix ending in this folder's number, so every
	                // key under the folder sorts after the folder's own key.
	                File subFile = new File(parentDirectory, thisFileName);
	                readBlockDefinition(subFile, (subtree + fileCount + "."),
	                        directoryNode);

	                // Restoring from the saved value makes the folder use one position at this
	                // level, however many entries it holds.
	                fileCount = prevFileCount + 1;

	            } else if (thisFileName.contains(".")) {

	                // Text after the last dot is the extension; names without a dot fall through
	                // every branch and are ignored.
	                extension = thisFileName.substring(
	                        thisFileName.lastIndexOf(".") + 1,
	                        thisFileName.length());
	                thisFileName = thisFileName.substring(0,
	                        thisFileName.lastIndexOf("."));

	                if (extension.equals("xml")) {

	                    // A file whose name starts with "_" is still parsed, so its blocks reach
	                    // blockDefs, but it gets no tree node or key and uses no position.
	                    if (!thisFileName.startsWith("_"))
	                        // add the file name to the control blocks jtree
	                        addFileNameToTree(subtree + fileCount, thisFileName, "");

	                    // now read the block file (xml)
	                    DocumentBuilder builder = XMLUtils
	                            .getSecuredDocumentBuilder();
	                    Document document = builder.parse(blockFile);
	                    // Direct children of the root element include whitespace text nodes;
	                    // readOneBlock returns the NOBLOCK sentinel for those, and the check below
	                    // skips them.
	                    NodeList nodeList = document.getDocumentElement()
	                            .getChildNodes();
	                    int blockCount = 0;
	                    for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
	                        // parse the file and get the block
	                        String[] blockReturn = readOneBlock(nodeList.item(nodeIndex), blockFile);

	                        String blockName = blockReturn[0];
	                        String blockType = blockReturn[1];
	                        // Only element children reach the tree; blocks from "_" files are left
	                        // out here, though readOneBlock has already stored their definitions.
	                        if ((blockName != "NOBLOCK")
	                                && !thisFileName.startsWith("_")) {
	                            // Five-digit padding keeps block keys sorted by their order in the
	                            // file when compared as text: block 2 gives "00002", which sorts
	                            // before block 10's "00010".
	                            String paddedBlockCount = String.format("%05d",
	                                    blockCount);

	                            // add the block to the control blocks jtree
	                            DefaultMutableTreeNode current = new DefaultMutableTreeNode(
	                                    new BlockTreeNode(blockName, blockType));
	                            // The node shows the title when the block has one, otherwise the
	                            // type, and carries the type for lookups in blockDefs.
	                            parentTreenode.add(current);

	                            // add the file count, block name and block type to
	                            // the tree map
	                            // use subtree structure to map jTree to map
	                            blockTree.put(subtree + fileCount + "."
	                                    + paddedBlockCount, new String[] {
	                                    blockName, blockType });
	                            // Counts only blocks that were added, so the padded indexes run
	                            // without gaps.
	                            blockCount++;
	                        }
	                    }

	                    // Each visible XML file uses one position at this level, after its blocks
	                    // are keyed under the current value.
	                    if (!thisFileName.startsWith("_"))
	                        fileCount++;
	                }
	            }
	          } catch (SAXException e1) {
	            // Only these three checked types are caught per file; a runtime error such as a
	            // non-numeric width ends the whole read and reaches the caller.
	            e1.printStackTrace();
	          } catch (ParserConfigurationException e1) {
	            e1.printStackTrace();
	          } catch (IOException e) {
	            e.printStackTrace();
	          }
	        }
	
	 }


    
    /**
     * Unlike the block walk, this listing is not sorted, and subfolders are not descended into.
     * Each XML file describes one device API through its root element. When two files name the
     * same device, their blocks are appended in listing order.
     */
    public void readDeviceDefinition(File blockDir) {

            File[] blockFileList = null;

            if (blockDir.isDirectory()) {
                blockFileList = blockDir.listFiles();
            } else {
                blockFileList = new File[1];
                blockFileList[0] = blockDir;
            }

            for (File blockFile : blockFileList) {
              // A file that cannot be read or parsed is reported and skipped; the others still load.
              try {

                // get the block from the file
                String fileName = blockFile.getName();
                String extension = null;
                
                // Files without a dot are skipped; only the xml extension is parsed.
                if (fileName.contains(".")) {
                    extension = fileName.substring(
                            fileName.lastIndexOf(".") + 1, fileName.length());
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
               
                if (extension.equals("xml")){
                    
                DocumentBuilder builder = XMLUtils.getSecuredDocumentBuilder();
                    Document document = builder.parse(blockFile);

                readOneDeviceAPI(document.getDocumentElement(), blockFile);
                    }
                }
              } catch (SAXException e) {
                e.printStackTrace();
              } catch (ParserConfigurationException e) {
                e.printStackTrace();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

        // END GO THROUGH ALL FILES

    }
    
    /**
     * The root's name attribute may list several devices separated by ";"; each trimmed name gets
     * the same blocks, param values and argument tables. Names from files starting with "_" still
     * get their tables but are not added to deviceList. The returned pair is a constant sentinel
     * that the caller discards.
     */
    private String[] readOneDeviceAPI(Node node, File fileName) {
    	
    	ArrayList<String> thisDeviceAPIBlocks = new ArrayList<String>();
       if (node instanceof Element) {
            String objectName = node.getAttributes().getNamedItem("name")
                    .getNodeValue();
            ArrayList<String> objectNameList = new ArrayList<String>();
            
            // Example: name "Alpha; Beta" gives the list [Alpha, Beta] after trimming.
            if (objectName.contains(";")) {
                String[] names = objectName.split(";");
                for (int i=0; i< names.length; i++){
                    objectNameList.add(names[i].trim());
                    if (!fileName.getName().startsWith("_")){
                        if (!deviceList.contains(names[i].trim()))
                        deviceList.add(names[i].trim());
                    	}
                }
            } else {
               // The single-name case keeps the attribute value as written, without trimming.
               objectNameList.add(objectName); 
               if (!fileName.getName().startsWith("_")){
                if (!deviceList.contains(objectName))
               deviceList.add(objectName);
            }
            }
                
            NodeList childNodes = node.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node cNode = childNodes.item(j);

                if (cNode instanceof Element) {
                    String nodeName = cNode.getNodeName();
                    

                    // The argument and api readers get the whole ";" list and split it themselves,
                    // while paramvalues below is called once per name.
                    if (nodeName.equals("arguments")){
                        // python object "argument" tag
                        // Read the arguments and their types
                        readDeviceAPIArguments(cNode, objectName);
                        
                    }
                   
                    if (nodeName.equals("api")){
                        // python object "include" tag
                        readDeviceAPIIncludes(cNode, objectName);
                        
                    }

                    // Each paramvalues element records one variable-to-OID pair for every listed
                    // device.
                    if (nodeName.equals("paramvalues")){
                        for (int i=0; i< objectNameList.size(); i++) {
                        ReadDeviceAPIParamValue(cNode, objectNameList.get(i));
                        }
                    }
                    
                    // Each child of blocks is parsed and stored in blockDefs like any other block;
                    // the device keeps only the block types, not the titles.
                    if (nodeName.equals("blocks")) {
                        NodeList nodeList = cNode.getChildNodes();
                        // get 'blocks' subnode
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            String[] blockReturn = readOneBlock(
                                    nodeList.item(i), fileName);

                            String blockName = blockReturn[0];
                            String blockType = blockReturn[1];
                            if (blockName != "NOBLOCK") {
                        		thisDeviceAPIBlocks.add(blockType);
                            }
                        }
                        

                    }

                    
                }
            }
			// Merges with what earlier files in this reread stored for the same device. Example:
			// file one gives device X [a] and file two gives X [b], so X ends with [a, b]. The old
			// list is copied before extending, so the earlier object is left as it was.
			for (String object : objectNameList) {
	    		if (deviceAPIBlocks.containsKey(object)){
	    			ArrayList<String> current = deviceAPIBlocks.get(object);
	    			// ArrayList.clone makes a shallow copy, so the new list holds the same strings
	    			// in a new list object.
	    			ArrayList<String> newList = (ArrayList<String>) current.clone();
	    			
	    			newList.addAll(thisDeviceAPIBlocks);
	    		
	    			deviceAPIBlocks.replace(object, newList);
	    			
	    			}
	    	else {
	    		// Each name gets its own copy, so adding to it for one device leaves the others.
	    		deviceAPIBlocks.put(object, new ArrayList<String>(thisDeviceAPIBlocks));
	    		
	    		}
			}
			
        } 
        // Fixed sentinel pair; readDeviceDefinition ignores it.
        String[] returnList = { "NOOBJECT", "NOTYPE" };
        return returnList;
}
    
	/**
	 * Both oid and variable attributes are required. The map for a device is created on first use
	 * and is not cleared on reread, so a later pair with the same variable replaces the earlier
	 * OID.
	 */
	private void ReadDeviceAPIParamValue(Node node, String objectName) {
		if (objectName == null)
			return;
		
		if (!deviceAPIParamValues.containsKey(objectName))
			deviceAPIParamValues.put(objectName,  new HashMap<String, String>());
		
		Map<String, String> deviceParamMap = deviceAPIParamValues.get(objectName);
		String oid = node.getAttributes().getNamedItem("oid").getTextContent();
		String variable = node.getAttributes().getNamedItem("variable").getTextContent();
		
		deviceParamMap.put(variable, oid);
	}

	/**
	 * Builds one argument name list and seven per-argument attribute maps, then stores the same
	 * list and map objects under every device name in objectName. Example: argument mode with
	 * radiovar selMode gives RadioVar {mode -> selMode} and Variables {selMode -> selMode}.
	 */
	private void readDeviceAPIArguments(Node node, String objectName) {
        String nodeName = node.getNodeName();
        ArrayList<String> theseArguments = new ArrayList<String>();
        HashMap<String, String> theseArgumentVariables = new HashMap<String, String> ();
        HashMap<String, String> theseArgumentDefaults = new HashMap<String, String>();
        HashMap<String, String> theseArgumentHelp = new HashMap<String, String>();
        
        HashMap<String, String> theseArgumentRadio = new HashMap<String, String>();
        HashMap<String, String> theseArgumentRadioVar = new HashMap<String, String>();
        HashMap<String, String> theseArgumentRadioVal = new HashMap<String, String>();
        HashMap<String, String> theseArgumentComments = new HashMap<String, String>();
        
        
        NodeList childNodes = node.getChildNodes();
        // get 'argument' subnode
        for (int j = 0; j < childNodes.getLength(); j++) {
            Node cNode = childNodes.item(j);

            if (cNode instanceof Element) {
                nodeName = cNode.getNodeName();
                if (nodeName == "argument") {
                	NamedNodeMap attributes = childNodes.item(j).getAttributes(); 
                   String argname = attributes.getNamedItem("name").getNodeValue();
                    theseArguments.add(argname);
                    
                    // device api blocks can have a - separate variable that is saved in a global variable
                    // but the optional arg can have a different variable or none at all
                    String variable = "none";
                    String defaultVal = "";
                    String helpVal = "";
                    if (attributes.getNamedItem("variable") != null){
                    variable = attributes.getNamedItem("variable").getNodeValue();
                    
                    // An empty variable attribute leaves the argument without an entry in the
                    // variables map.
                    if (!variable.isEmpty()){
                    	theseArgumentVariables.put(argname, variable);
                    }
                    }
                    if (attributes.getNamedItem("default") != null){
                    defaultVal = attributes.getNamedItem("default").getNodeValue();
                    theseArgumentDefaults.put(argname, defaultVal);
                }
                    if (attributes.getNamedItem("help") != null){
                        helpVal = attributes.getNamedItem("help").getNodeValue();
                        theseArgumentHelp.put(argname, helpVal);
                    }
                    if (attributes.getNamedItem("radio") != null){
                    	// The local variable is reused as scratch for the radio, radiovar,
                    	// radioval and comment values; only the radiovar value also reaches the
                    	// variables map.
                    	variable = attributes.getNamedItem("radio").getNodeValue();
                    	theseArgumentRadio.put(argname, variable);
                    }
                    if (attributes.getNamedItem("radiovar") != null){
                    	variable = attributes.getNamedItem("radiovar").getNodeValue();
                    	theseArgumentRadioVar.put(argname, variable);
                        // the variable that is set by the arg always needs to be there so define it here
                    	if (!theseArgumentVariables.containsKey(variable))
                    		theseArgumentVariables.put(variable, variable);
                    }
                    if (attributes.getNamedItem("radioval") != null){
                        variable = attributes.getNamedItem("radioval").getNodeValue();
                        theseArgumentRadioVal.put(argname, variable);
                    }
                    if (attributes.getNamedItem("comment") != null){
                        variable = attributes.getNamedItem("comment").getNodeValue();
                        theseArgumentComments.put(argname, variable);
                    }
                }
            }
        }
        
        // Same ";" split as readOneDeviceAPI; each part is trimmed when used as a key below.
        String[] objectNameList=  null;
        if (objectName.contains((";"))){
            objectNameList = objectName.split(";");
        } else {
            objectNameList = new String[1];
            objectNameList[0] = objectName;
        }
            
        // Every listed device maps to the very same list and map objects, so a change made through
        // one device's entry shows for the others; a later file naming one device replaces only
        // that device's entries.
        for (int i=0; i< objectNameList.length; i++) {
            deviceAPIArguments.put(objectNameList[i].trim(), theseArguments);
            deviceAPIArgumentVariables.put(objectNameList[i].trim(), theseArgumentVariables);
            
            deviceAPIArgumentDefaults.put(objectNameList[i].trim(), theseArgumentDefaults);
            deviceAPIArgumentHelp.put(objectNameList[i].trim(), theseArgumentHelp);

            deviceAPIArgumentRadio.put(objectNameList[i].trim(), theseArgumentRadio);
            deviceAPIArgumentRadioVar.put(objectNameList[i].trim(), theseArgumentRadioVar);
            deviceAPIArgumentRadioVal.put(objectNameList[i].trim(), theseArgumentRadioVal);
            deviceAPIArgumentComment.put(objectNameList[i].trim(), theseArgumentComments);

        }

    }

	// read the python include line
    private void readDeviceAPIIncludes(Node node, String objectName) {
        String[] objectNameList=  null;
        if (objectName.contains((";"))){
            objectNameList = objectName.split(";");
        } else {
            objectNameList = new String[1];
            objectNameList[0] = objectName;
        }
            
        for (int i=0; i< objectNameList.length; i++) {
            // A fresh list is used only when the device has none yet; otherwise the existing list
            // is extended in place.
            ArrayList<String> existingAPIIncludes = new ArrayList<String>();
            if (deviceAPIincludes.containsKey(objectNameList[i].trim())){
                existingAPIIncludes = deviceAPIincludes.get(objectNameList[i].trim());
                existingAPIIncludes.add(node.getTextContent());
                deviceAPIincludes.replace(objectNameList[i].trim(), existingAPIIncludes);
            } else {
                existingAPIIncludes.add(node.getTextContent());
                deviceAPIincludes.put(objectNameList[i].trim(), existingAPIIncludes);
            }

        }

    }
    
    // **************************** Object File loading/parsing *******************************
    private void readObjectDefinition(File objectDirectory) {
            File[] blockFileList = null;

            if (objectDirectory.isDirectory()) {
                blockFileList = objectDirectory.listFiles();
            } else {
                blockFileList = new File[1];
                blockFileList[0] = objectDirectory;
            }

            for (File blockFile : blockFileList) {
              // A file that cannot be read or parsed is reported and skipped; the others still load.
              try {

                // get the block from the file
                String fileName = blockFile.getName();
                String extension = null;
                
                if (fileName.contains(".")) {
                    extension = fileName.substring(
                            fileName.lastIndexOf(".") + 1, fileName.length());
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
               
                if (extension.equals("xml")){
                    
                DocumentBuilder builder = XMLUtils.getSecuredDocumentBuilder();
                    Document document = builder.parse(blockFile);

                readOneObject(document.getDocumentElement(), blockFile);
                    }
                }
              } catch (SAXException e) {
                e.printStackTrace();
              } catch (ParserConfigurationException e) {
                e.printStackTrace();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }

        // END GO THROUGH ALL FILES

    }

    
    /**
     * The root's name attribute is required and used as written, with no ";" splitting. Files
     * starting with "_" still fill the object tables but are not listed in objectList. Unlike
     * devices, a later file with the same object name replaces the earlier block list rather than
     * extending it. The returned pair is a constant sentinel the caller discards.
     */
    private String[] readOneObject(Node node, File blockFile) {
    ArrayList<String> thisObjectBlocks = new ArrayList<String>();
       if (node instanceof Element) {
            String objectName = node.getAttributes().getNamedItem("name")
                    .getNodeValue();
            if (!blockFile.getName().startsWith("_"))
            	 objectList.add(objectName);
                
            NodeList childNodes = node.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node cNode = childNodes.item(j);

                if (cNode instanceof Element) {
                    String nodeName = cNode.getNodeName();
                    

                    if (nodeName.equals("arguments")){
                        // python object "argument" tag
                        // Read the arguments and their types
                        ReadObjectArguments(cNode, objectName);
                        
                    }

                    if (nodeName.equals("initial_block")){
                        // python object "initial_block" tag
                    	ReadObjectInitialBlock(cNode, objectName);
                    }

                    if (nodeName.equals("initial_value")){
                        // python object "initial_value" tag
                    	ReadObjectInitialValue(cNode, objectName);
                    }

                    if (nodeName.equals("blocks")) {
                       
                        NodeList nodeList = cNode.getChildNodes();
                        // get 'blocks' subnode
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            String[] blockReturn = readOneBlock(
                                    nodeList.item(i), blockFile);
                            
                            String blockName = blockReturn[0];
                            String blockType = blockReturn[1];
                            if (blockName != "NOBLOCK") {
                                thisObjectBlocks.add(blockType);
                            }
                        }
                        
                    }

                    
                }
            }
            // Stored even when the object has no blocks element, so getObjectBlocks returns an
            // empty list rather than null for any object that was read.
            objectBlocks.put(objectName, thisObjectBlocks);
        } 
        String[] returnList = { "NOOBJECT", "NOTYPE" };
        return returnList;
    }

    
/**
 * The type attribute is required; a later initial_block for the same object replaces the earlier
 * one.
 */
private void ReadObjectInitialBlock(Node cNode, String objectName) {
	String initialBlock = cNode.getAttributes().getNamedItem("type").getNodeValue();
	objectInitialBlocks.put(objectName, initialBlock);

	
}

/**
 * The value attribute is required; a later initial_value for the same object replaces the earlier
 * one.
 */
private void ReadObjectInitialValue(Node cNode, String objectName) {
	String initialVal = cNode.getAttributes().getNamedItem("value").getNodeValue();
	objectInitialValues.put(objectName, initialVal);
	
}

    /**
     * Collects argument names in document order and replaces any earlier list for the object.
     */
    private void ReadObjectArguments(Node node, String objectName) {
        String nodeName = node.getNodeName();
        ArrayList<String> theseArguments = new ArrayList<String>();
        NodeList childNodes = node.getChildNodes();
        // get 'argument' subnode
        for (int j = 0; j < childNodes.getLength(); j++) {
            Node cNode = childNodes.item(j);

            if (cNode instanceof Element) {
                nodeName = cNode.getNodeName();
                if (nodeName == "argument") {
                    String argname = childNodes.item(j).getAttributes().getNamedItem("name").getNodeValue();
                    theseArguments.add(argname);
                }
            }
        }
        objectArguments.put(objectName, theseArguments);

    }
    
   // ******************************* Common XML Block loading/parsing functions  *******************************
    
    public void addFileNameToTree(String position, String fileName,
            String command) {
        // A leading digit only orders entries; it is dropped from the stored name, so "2Math" is
        // stored as "Math". Other names are stored unchanged. The key fixes the entry's place in
        // the sorted map.
        if (Character.isDigit(fileName.charAt(0))) {
            // create directory substring as name; use position as key
            // to generate the hierarchy
            blockTree.put(position, new String[] {
                    fileName.substring(1), command });
        } else {
            // use filename and position to generate tree hierarchy
            blockTree.put(position, new String[] {
                    fileName, command });
        }
    }

    /**
     * Parses one block element into a BlockDefinition and stores it in the static map under its
     * name attribute, replacing any earlier block of that type. It returns {display name, type},
     * where the display name is the title when one is given, else the type. A node that is not an
     * element yields {"NOBLOCK", "NOTYPE"} and stores nothing.
     */
    public String[] readOneBlock(Node node, File blockFile) {
        if (node instanceof Element) {
            // block name string
            String type = node.getAttributes().getNamedItem("name")
                    .getNodeValue();
            String returnName = type;
            
            BlockDefinition thisBlockDef = new BlockDefinition();
            thisBlockDef.setName(type);
            thisBlockDef.setSourceFile(blockFile.getPath());
            
            if (node.getAttributes().getNamedItem("editable") != null)
            {
                thisBlockDef.setEditable(Boolean.valueOf(node.getAttributes().getNamedItem("editable").getNodeValue()));
            }

            // block properties
            NodeList childNodes = node.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node cNode = childNodes.item(j);

                if (cNode instanceof Element) {
                    String content = "";
                    // Only the last child node's text counts, trimmed. For <title> Add </title>
                    // that gives "Add". With mixed content only the trailing text is kept, and an
                    // empty element gives "".
                    if (cNode.getLastChild() != null) {
                        content = cNode.getLastChild().getTextContent();
                        
                        if (content == null) {
                            content = "";
                        } else {
                            content = content.trim();
                        } 
                    }
                    
                    String nodeName = cNode.getNodeName();

                if (nodeName.equals("help"))    
                    thisBlockDef.setHelp(content);
                    
                // The title becomes both the definition's title and the name shown in the block
                // tree.
                if (nodeName.equals("title")) {
                    returnName = content;  
                    thisBlockDef.setTitle(content);
                }

                if (nodeName.equals("color")) {                
                    thisBlockDef.setColor(content);
                }
                
                // used to set the width of the flowbox
                if (nodeName.equals("width")) {
                     // Integer.valueOf throws NumberFormatException for non-numeric text; no catch
                     // in this class handles it per file.
                     thisBlockDef.setWidth(Integer.valueOf(content));
                }
                
                if (nodeName.equals("output")) {
                    // Boolean.valueOf gives true only for "true" in any case; any other text,
                    // including "", gives false. top_flow, bottom_flow and disabled follow the
                    // same rule.
                    thisBlockDef.setOutput(Boolean.valueOf(content));
                    
                    String tag = "";
                    // The tag attribute is optional; without it the output tag is "".
                    if (cNode.getAttributes() != null) {
                        Node tagNode = cNode.getAttributes().getNamedItem("tag");
                        if (tagNode != null) {
                            tag = tagNode.getNodeValue();
                        }
                    }
                    
                    thisBlockDef.setOutputTag(tag);
                }
                
                if (nodeName.equals("translation")) {
                
                	
                    // optional condition
                	Node conditionNode = cNode.getAttributes().getNamedItem("condition");
                	// A translation with a condition attribute uses the two-argument setter;
                	// otherwise the plain text is set.
                	if (conditionNode != null) {
                    String condition = conditionNode.getNodeValue();
                    thisBlockDef.setTranslation(content, condition);
                	}
                	else {
                	thisBlockDef.setTranslation(content);
                	}
                }
                
                // used to set the icon for the block
                if (nodeName.equals("icon")) {
                    thisBlockDef.setIcon(content, blockFile);
               }

                if (nodeName.equals("addvar")) {
                    // The type attribute is required on addvar; the element's text becomes the
                    // variable name.
                    String vartype = cNode.getAttributes().getNamedItem("type").getNodeValue();
                    thisBlockDef.setAddVar(vartype);
                    thisBlockDef.setAddVarName(content);
               }
                
                if (nodeName.equals("top_flow"))
                    thisBlockDef.setTopFlow(Boolean.valueOf(content));
                
                if (nodeName.equals("bottom_flow"))  
                    thisBlockDef.setBottomFlow(Boolean.valueOf(content));

            	if (nodeName.equals("disabled"))
            		thisBlockDef.setDisabled(Boolean.valueOf(content));
            	
            	if (nodeName.equals("disabled_reason"))
                    thisBlockDef.setDisabledReason(content);
            	
                if (nodeName.equals("arguments")) {

                    // Block Argument
                    NodeList arguments = cNode.getChildNodes();
                    // position counts every child node, whitespace text included, so with
                    // indenting the first argument element gets 2 and the second gets 4.
                    int position = 0;
                    for (int k = 0; k < arguments.getLength(); k++) {
                        position++;
                        Node argNode = arguments.item(k);
                        if (argNode instanceof Element) {

                        	Attribute att = readBlockArguments(argNode, position);
                        	
                            String name = argNode.getAttributes()
                                .getNamedItem("name").getTextContent();
                            // Arguments are keyed by their name attribute; a repeated name
                            // replaces the earlier argument.
                            thisBlockDef.getArguments().put(name, att);
                            
                        }
                    }
                    }
                }

            }
            // Stored even when the block came from a "_" file or from an Objects or Devices file,
            // so getBlockDefinition finds it by type.
            blockDefs.put(type, thisBlockDef);
            String[] returnList = { returnName, type };
            return returnList;
        }
        String[] returnList = { "NOBLOCK", "NOTYPE" };
        return returnList;
    }
    

	/**
	 * The element's tag name becomes the attribute kind and its name attribute, which is required,
	 * becomes the name. extendable is optional and read with parseBoolean, so only "true" in any
	 * case gives true. Child elements type, tag, default and choices fill the rest from their last
	 * child's trimmed text.
	 */
	public Attribute readBlockArguments(Node argNode, int position) {
		Attribute att = new Attribute();
		NamedNodeMap xmlAttributes = argNode.getAttributes();
		String name = xmlAttributes.getNamedItem("name").getTextContent();
		
		att.setName(name);
		att.setAttType(argNode.getNodeName());
		
		if (xmlAttributes.getNamedItem("extendable") !=null) {
			Boolean extendable = Boolean.parseBoolean(xmlAttributes.getNamedItem("extendable").getTextContent());
			att.setExtendable(extendable);
		}

		
		NodeList argumentsValues = argNode.getChildNodes();

        for (int l = 0; l < argumentsValues.getLength(); l++) {
            Node argSubNode = argumentsValues.item(l);
            if (argSubNode instanceof Element) {
                // * Argument Type
                // ** Default value
                // ** Choices (optional)
            
                String subcontent = "";
                if (argSubNode.getLastChild() != null) {
                    subcontent = argSubNode.getLastChild()
                        .getTextContent().trim();
                }
                String subNodeName = argSubNode.getNodeName();

                if (subNodeName.equals("type")) {
                
                    // A type element with exactly one child node, such as <type>text</type>, is a
                    // plain type; any other count, including extra whitespace or nested elements,
                    // passes the element itself to the two-argument setter under the kind "param".
                    if (argSubNode.getChildNodes().getLength() == 1)   // have a input type without radio or combo box
                    	att.setType(subcontent);
                    else {
                        att.setType("param", argSubNode);                    
                    }
                }
            
                if (subNodeName.equals("tag"))
                	att.setTag(subcontent);
                
                if (subNodeName.equals("default"))
                	att.setDefaultValue(subcontent);
                
                if (subNodeName.equals("choices"))
                	att.setChoices(subcontent);
            }

        }
        return att;
	}
    

    /**
     * With no watcher attached it does nothing, so repeated calls leave the loader as it is.
     */
    public void close() {
        // Stops watching the folder of an earlier load, so its changes are not read twice.
        if (watch != null) {
            watch.removeListener(fcl);
            watch = null;
            fcl = null;
        }
    }

    // **************************** Rice functionality for returning individual blocks  *******************************
    
    @Override
    public boolean hasBlockDefinition(String type) {
        // Checks the static map only; JSON command descriptors are not stored there, so they
        // report false.
        if (blockDefs.containsKey(type))
            return true;
        
        return false;
    }

    
    /*
     * Returns the block definition for the given type; a JSON command descriptor
     * produces a command block for the matching device.
     */
    @Override
    public BlockDefinition getBlockDefinition(String blockType, IStyledElementContext context, IContextFinder contextFinder) {
    	// A type beginning with "{" is read as a JSON command descriptor and needs a context
    	// finder; any failure along the way returns null instead of throwing. Other types are
    	// plain lookups in the static map.
    	if (blockType != null && blockType.startsWith("{") && contextFinder != null) {
    		// Command block
    		// {"type":"command","oid":"#odid#/cid=x00010010/pid=1","contextid":"#contextid#","deviceid":"#contextid#"}
    		try {
    			// Malformed JSON throws ParseException, caught below, which returns null.
    			Map<?, ?> map = (Map<?, ?>)JsonParserUtils.getDefault().parseJSON(blockType);
    			String type = (String)map.get("type");
    			if (!"command".equals(type)) {
    				// We only understand commands at this point !
    				return null;
    			}
    			String oid = (String)map.get("oid");
    			if (oid == null) {
    				// We need an OID to execute a command!
    				return null;
    			}
    			
    			String contextID = (String)map.get("contextid");
    			// First look up by context ID
    			IStyledElementContext devCtx = contextFinder.findContext(contextID, context);
    			if (devCtx == null) {
    				// Try device ID
    				contextID = (String)map.get("deviceid");
    				devCtx = contextFinder.findContext(contextID, context);
    			}
    			if (devCtx == null) {
    				// No matching context found
    				return null;
    			}
    			
    			// Get the device and context ID for the block...
    			Device commandDevice = contextMatcher.getDevice(devCtx);
    	        // We only include the context ID if we actually *need* to...
    	        if (contextFinder.isCurrentContext(contextID, context)) {
    	        	// No
    	        	contextID = null;
    	        } else {
    	        	// Yes - get the long context ID and save it for later.
    	        	contextID = contextFinder.getContextID(contextID);
    	        }
    	        
    	        // The OID text from the descriptor is turned into an OID and resolved on the found
    	        // device; a device without a command there gives null.
    	        Command cmd = commandDevice.createCommand(OIDUtils.getFrom(oid));
    	        if (cmd == null) {
    	        	// Could not find a command at this OID!
    	        	return null;
    	        }

    	        // The original JSON text becomes the block name, contextID is null when the
    	        // command runs on the current context, and a null color lets the default apply.
    	        return BlockReader.getSharedRegistry().createCommandBlock(blockType, contextID, cmd, null);
    		} catch (JsonParser.ParseException e) {
    			return null;
    		}
    	}
        // Returns null for types that were never loaded or added.
        return blockDefs.get(blockType);
    }
    
    
    public TreeMap<String, String[]> getControlBlocks() {
        // Returns the live map, whose keys are the dotted position keys built during reading; it
        // changes on the next reread.
        return blockTree;
    }
    
    public DefaultMutableTreeNode getControlBlocksTree() {
        // Null until the first read sets a root node; each reread replaces it with a new tree.
        return root;
    }
    
    public ArrayList<String> getObjectNames() {
        return objectList;
    }
    
    public ArrayList<String> getObjectArguments(String objectName) {
        return objectArguments.get(objectName);

    }
    
    public ArrayList<String> getObjectBlocks(String objectName) {
        return objectBlocks.get(objectName);

    }
    
    public String getInitialBlock(String objectName) {
    	if (objectInitialBlocks.containsKey(objectName))
    		return objectInitialBlocks.get(objectName);
    	return "";
    }

    public String getInitialValue(String objectName) {
    	if (objectInitialValues.containsKey(objectName))
    		return objectInitialValues.get(objectName);
    	return "";
    }

	/**
	 * Matching names are gathered first and removed afterwards, because removing while iterating
	 * keySet would throw ConcurrentModificationException. Every definition with this exact title
	 * is removed.
	 */
	public void removeDefinitionTitle(String title) {
        ArrayList<String> toDelete = new ArrayList<String>();
	    for (String name: blockDefs.keySet()) {
	        if (blockDefs.get(name).getTitle().equals(title)) {
	            toDelete.add(name);
	        }
        }
        
        for (String toDel: toDelete) {
        blockDefs.remove(toDel);
        }
	}

	public ArrayList<String> getDeviceArguments(String deviceName) {
		return deviceAPIArguments.get(deviceName);
	}
	
	/**
	 * Returns "" when the device or the argument has no default; the help, radio, radiovar,
	 * radioval and comment getters below follow the same pattern.
	 */
	public String getDeviceArgumentsDefault(String deviceName, String argument) {
	    HashMap<String, String> argDefaults = deviceAPIArgumentDefaults.get(deviceName);
	    
	    if (argDefaults != null) {
	        if (argDefaults.containsKey(argument)) {
	            return argDefaults.get(argument);
	        }
	    }
	    return "";
	}

	public String getDeviceArgumentsHelp(String deviceName, String argument) {
        HashMap<String, String> argHelp = deviceAPIArgumentHelp.get(deviceName);
        
        if (argHelp != null) {
            if (argHelp.containsKey(argument)){
                return argHelp.get(argument);
            }
        }
        return "";
    }

	public void addBlockDefinition(String type, BlockDefinition newBlock) {
	    blockDefs.put(type, newBlock);
	}

	/**
	 * Finds device blocks by name prefix. Text from the last "@" on is cut, then ever shorter
	 * prefixes ending before each "-" are tried. Example: "Foo-X2-B@host" becomes "Foo-X2-B", then
	 * "Foo-X2-B", "Foo-X2" and "Foo" are tried in turn; the first stored key wins, and null comes
	 * back if none matches.
	 */
	public ArrayList<String> getDeviceAPIBlocks(String deviceName) {	 	 
		
		if (deviceName == null) {
			return null;
		}

		// A name beginning with this fixed prefix is looked up under one fixed key.
		if (deviceName.startsWith("Ultricore Controller"))
			deviceName = "Ultrix";
		
		// trim off the '@ ip address"
	       if (deviceName.contains("@")) {
		deviceName = deviceName.substring(0, deviceName.lastIndexOf("@"));

        }

	       // match anything up to the last '-'
	       deviceName = deviceName + "-";
	       while (deviceName.contains("-")) {
		deviceName = deviceName.substring(0, deviceName.lastIndexOf("-"));
		if (deviceAPIBlocks.containsKey(deviceName)){
			return deviceAPIBlocks.get(deviceName);
		}
	       }
				
		return null;
	}

	/**
	 * The device name must already be an exact key of deviceAPIBlocks, without prefix matching; a
	 * function already listed is not added twice. Each device holds its own list, so other devices
	 * are unaffected.
	 */
	public void addFunctionToDeviceAPIBlocks(String deviceName, String functionName) {
		ArrayList<String> functions = deviceAPIBlocks.get(deviceName);
		
		if (functions.contains(functionName))
			return;
		functions.add(functionName);
		deviceAPIBlocks.replace(deviceName, functions);
	}


	public HashMap<String, String> getDeviceAPIArgumentVariables(String deviceName) {
		if (deviceAPIArgumentVariables.containsKey(deviceName))
			return deviceAPIArgumentVariables.get(deviceName);
		return null;
	}
	
	public HashMap<String, String> getDeviceVarsToSave(String deviceName) {

		return null;
		
	}

	
	/**
	 * Returns the live map of device name to variable-to-OID pairs.
	 */
	public HashMap<String, Map<String, String>> getDeviceAPIParamValues() {
		return deviceAPIParamValues;
	}

	public ArrayList<String> getDeviceAPIIncludes(String deviceName) {
		if (deviceAPIincludes.containsKey(deviceName)) {
			return deviceAPIincludes.get(deviceName);
		}
		return null;
	}

	public ArrayList<String> getDeviceNames() {

		return deviceList;
	}

    /*
     * Rice functionality to add commandBlock and parameter blocks
     */

    // survey params properties to build internal block info for args
    private void addParamsToArgs(String key, Param<?> p, LinkedHashMap<String, Attribute> args, StringBuilder argStr) {
        System.out.println("in add params to args");
        if (p instanceof ParamStruct) {
            // For param structs, add nested params as subargs
            ISubParamParent subPP = ((ParamStruct) p).getValue(0);
            // A struct without a value at index zero, or without sub-OIDs, adds neither an
            // Attribute nor text.
            if (subPP != null) {
                String [] subOids = subPP.getSubOids();
                if (subOids != null && subOids.length > 0) {
                    StringBuilder sb = new StringBuilder("{");
                    for (String subKey: subOids) {
                        ISubParam subP = subPP.getSubParam(subKey);
                        if (subP != null) {
                            Param<?> subParam = subP.getParam();
                            if (subParam != null) {
                                addParamsToArgs(key + "_" + subKey, subParam, args, sb);
                            }
                        }                            
                    }
                    // argStr starts as "{", so a length above 1 means an entry already exists and
                    // needs a separating comma.
                    if (argStr.length() > 1) {
                        argStr.append(", ");
                    }
                    argStr.append("\"" + key + "\": " + sb.toString() + "}");
                    return;
                }
            }
            
        } else {
            Attribute attr = new Attribute();
            System.out.println("p.getOid() is " + p.getOid());
            attr.setName(p.getOid().toString());
            attr.setTag(p.getName());

            attr.setAttType("internal");
            
            Constraint c = p.getConstraint();

            // Figure out widget...
            if (p instanceof ParamNumber) {
                if (c instanceof ConstraintIntChoice) {
                    attr.setNamedChoices(((ConstraintIntChoice)c).getChoices());
                    attr.setType("WIDGET_COMBO");
                } else {
                    attr.setType("WIDGET_SPINNER");
                }
            } else if (p instanceof ParamString) {
                if (c instanceof ConstraintStringChoice) {
                    attr.setNamedChoices(((ConstraintStringChoice)c).getNamedChoices());
                    attr.setType("WIDGET_COMBO_EDITABLE");
                } else if (c instanceof ConstraintStringStringChoice) {
                    attr.setNamedChoices(((ConstraintStringStringChoice)c).getChoices());
                    if (((ConstraintStringStringChoice)c).isStrict()) {
                        attr.setType("WIDGET_COMBO");
                    } else {
                        attr.setType("WIDGET_COMBO_EDITABLE");
                    }
                } else {
                    attr.setType("WIDGET_TEXTBOX");
                }
            }
            // TODO: Handle other constraints etc...
            if (argStr.length() > 1) {
                argStr.append(", ");
            }
            argStr.append("\"" + key + "\": ~" + key + "~");

            // The argument's default is the parameter's current value as text.
            attr.setDefaultValue(p.getValueAsString());
            args.put(key, attr);
        }
    }

    /**
     * Builds a command block from a command's definition and argument parameters; it is not stored
     * in blockDefs here. The title drops the last parenthesised part, so "Set Gain (dB)" becomes
     * "Set Gain ". The help comes from the definition's p.help property.
     */
    public BlockDefinition createCommandBlock(String name, String contextID, Command treeParameter, Color color) {
        String title = treeParameter.getDefinition().getName();
        name = name.trim(); 
        if (title.lastIndexOf("(") > -1) {
            title = title.substring(0, title.lastIndexOf("("));
        }
        
        String help = treeParameter.getDefinition().getConfigProperty("p.help");
        
        BlockDefinition newBlock = new BlockDefinition();
        // Unique name for putting in the definitions map...
        newBlock.setName(name);
        
        if (color == null) {
            color = Color.decode("#EE862A");
        }
        // For an opaque color getRGB gives 8 hex digits starting with the alpha "ff". Dropping
        // those two leaves #RRGGBB, so Color(0x12, 0x34, 0x56) becomes "#123456".
        String rgb = Integer.toHexString(color.getRGB());
        rgb = "#" + rgb.substring(2, rgb.length());
        newBlock.setColor(rgb);
        
        LinkedHashMap<String, Attribute> args = new LinkedHashMap<String, Attribute>();
        
        StringBuilder argStr = null;
        // With no argument keys argStr stays null, and the string concatenation below writes the
        // text null in its place, for example params.executeCommand("id", null, null);.
        String [] keys = treeParameter.getArgumentKeys();
        if (keys != null && keys.length > 0) {
            argStr = new StringBuilder("{");
            for (String key: keys) {
                // Use Param class to store argument info...
                Param<?> p = treeParameter.createArgumentParam(key);
                addParamsToArgs(key, p, args, argStr);
            }
            argStr.append("}");
        }
        
        // Does this command take a callback?
        if (treeParameter.hasCallback()) {
            // Yes get that function name
            Attribute attr = new Attribute();
            attr.setName("callback");
            attr.setTag("callback");
            attr.setDefaultValue("null");

            attr.setAttType("internal");
            attr.setType("WIDGET_TEXTBOX_unquoted");
            args.put("callback", attr);
        }
        
        newBlock.setArguments(args);
        newBlock.setEditable(true);
        // Display name
        newBlock.setTitle(title);  
        newBlock.setHelp(help);
        newBlock.setOutput(false);
        newBlock.setTopFlow(true);
        newBlock.setBottomFlow(true);
        String cbStr = "null";
        if (treeParameter.hasCallback()) cbStr = "~callback~";
        // Without a context ID the command runs on the current context; otherwise the ID comes
        // first in the generated call.
        if (contextID == null || contextID.isEmpty()) {
        	newBlock.setTranslation("params.executeCommand(\"" + treeParameter.getCommandID() + "\", " + argStr + ", " + cbStr + ");");
        } else {
        	newBlock.setTranslation("params.executeCommand(\"" + contextID + "\", \"" + treeParameter.getCommandID() + "\", " + argStr + ", " + cbStr + ");");
        }

        return newBlock;
    }
    
    /**
     * Builds a parameter block from a parameter name. With context ctx1, parameter "Gain (dB)" and
     * index 3, the name is "param_ctx1&Gain (dB)[3]" and the title is "Gain ". A null context
     * gives "param_Gain (dB)". The index is not appended when the name already ends in "]".
     */
    public BlockDefinition createParamBlock(String treeParameter, String index, String context, Color color, 
            String equipmentName, Boolean isArray) {
        String title = treeParameter;
        // Note: when a block is dragged onto the Rice panel, we take the block name and look it up in "blockDefs
        // using this name param_<context>&<param name>

        String name = "param_" + context + DEVICE_PARAM_DELIMITER + title;
        if (context == null) {
            name = "param_" + title;
        }
        name = name.trim(); 
        if (title.lastIndexOf("(") > -1) {
            title = title.substring(0, title.lastIndexOf("("));
        }
        
        if ((index != null) && (!name.endsWith("]"))) {
            name = name + "[" + index + "]";
        }
 
        // get the help message for the block
        String help = equipmentName + "<br>" + treeParameter;

        return createParamBlockDefinition(color, name, isArray, index, context, help, title);
    }
    
    /**
     * Accepts a Param or a BasicParamInfo; any other object has no OID and returns null. The name
     * embeds the OID in parentheses, the title falls back to the OID when the name is blank, and a
     * non-null index is always appended in brackets.
     */
    public BlockDefinition createParamBlock(Object treeParameter, String index, String context, Color color, 
            String equipmentName) {
        
        String paramName = null;
        String oid = null;
        Boolean isArray = false;
        
        if (treeParameter instanceof Param) {
            oid = ((Param<?>)treeParameter).getOid().toString();
            paramName = ((Param<?>)treeParameter).getName();
            isArray = ((Param<?>)treeParameter).isArrayParameter();

        }
        
        if (treeParameter instanceof BasicParamInfo) {
            oid = ((BasicParamInfo)treeParameter).getOid().toString();
            paramName = ((BasicParamInfo)treeParameter).getName();
            isArray = ((BasicParamInfo)treeParameter).isArrayParameter();

        }
        
        if (oid == null)
            return null;
        
        String title = paramName;
        if (paramName.trim().length() == 0)
            title = oid;
        
        // Note: when a block is dragged onto the Rice panel, we take the block name and look it up in "blockDefs
        // using this name param_<context>&<param name>

        String name = "param_" + context + DEVICE_PARAM_DELIMITER + paramName + " (" + oid + ")";
 
        if ((index != null) ) {   
            name = name + "[" + index + "]";
        }
 
        // get the help message for the block
        String help = equipmentName + "<br>" + paramName;

        return createParamBlockDefinition(color, name, isArray, index, context, help, title);
    }
    
    /**
     * Copies layout, help and flow settings from the loaded "parameter" or "parameter_array"
     * template, so one of these must already be in blockDefs. It then registers the result under
     * its generated name, replacing any earlier block with that name.
     */
    private BlockDefinition createParamBlockDefinition(Color color, String name, Boolean isArray, String index,
            String context, String help, String title) {
        
        BlockDefinition newBlock = new BlockDefinition();
        newBlock.setName(name);

        if (color == null)
            color = Color.decode("#EE862A");

        String rgb = Integer.toHexString(color.getRGB());
        rgb = "#" + rgb.substring(2, rgb.length());
        newBlock.setColor(rgb);
        
        BlockDefinition paramDef = null;
        if (isArray){
            paramDef = getBlockDefinition("parameter_array", null, null);
            // The template's argument map is cloned shallowly and its INDEX argument, which the
            // template must define, is swapped for a fresh copy whose default is this index. The
            // template's own INDEX attribute keeps its default.
            LinkedHashMap<String, Attribute> arguments = (LinkedHashMap<String, Attribute>) paramDef.getArguments().clone();
            Attribute indexArgument = arguments.get("INDEX");
            Attribute newAttribute = new Attribute();
            newAttribute.setName(indexArgument.getName());
            newAttribute.setAttType(indexArgument.getAttType());
            newAttribute.setChoices(indexArgument.getChoices());
            
            newAttribute.setDefaultValue(index); // default param index (in [])  value
            newAttribute.setExtendable(indexArgument.getExtendable());
            newAttribute.setTag(indexArgument.getTag());
            newAttribute.setType(indexArgument.getType());

            arguments.replace("INDEX", newAttribute);
            
            
            newBlock.setArguments(arguments);

            newBlock.setSourceFile(paramDef.getSourceFile());

        } else {
            paramDef = getBlockDefinition("parameter", null, null);
            newBlock.setArguments(paramDef.getArguments());
            newBlock.setSourceFile(paramDef.getSourceFile());
        }
        newBlock.setEditable(paramDef.getEditable());
        // Display name
        newBlock.setTitle(title); 
        // Help becomes HTML: the equipment name, a line break and the parameter name from the
        // caller, then the template's help text.
        help = "<html>" + help + " " + paramDef.getHelp() + "</html>";
        newBlock.setHelp(help);
        
        // Width is copied only when the template sets one.
        if (paramDef.getWidth() != null)
            newBlock.setWidth(paramDef.getWidth());
        
        newBlock.setOutput(paramDef.getOutput());
        newBlock.setOutputTag(paramDef.getOutputTag());
        
        newBlock.setTopFlow(paramDef.getTopFlow());
        newBlock.setBottomFlow(paramDef.getBottomFlow());

    	if (isArray) {
            // The marker text embeds the block name and context; the array form also carries the
            // ~INDEX~ placeholder that the INDEX argument fills.
            newBlock.setTranslation("^TranslateParameterWithIndex(" + name + "1," + context + "2,~INDEX~3,~SET~)^");
    	}
    	else 
    	{
    		newBlock.setTranslation("^TranslateParameter(" + name + "1," + context + "2,~SET~)^");
    	}
         
 
        // Registering under the generated name lets a later lookup by that block name, such as
        // when it is dropped onto the panel, find this definition.
        if (blockDefs.containsKey(name)){
            blockDefs.replace(name, newBlock);
        } else{
            blockDefs.put(name, newBlock);
        }
        
        return newBlock;
    }

	/**
	 * The device name must be an exact key of deviceAPIBlocks; only the first matching entry is
	 * removed, and a function not listed leaves the list unchanged.
	 */
	public void deleteFunctionToDeviceAPIBlocks(String deviceName, String functionName) {
		ArrayList<String> functions = deviceAPIBlocks.get(deviceName);
		
		if (functions.contains(functionName))
			functions.remove(functionName);
		deviceAPIBlocks.replace(deviceName, functions);
	}

	/**
	 * Returns the radio attribute of the argument, or "" when the device or the argument has none.
	 */
	public String getDeviceArgumentsRadio(String deviceName, String argument) {
	    
	    HashMap<String, String> argRadio = deviceAPIArgumentRadio.get(deviceName);
	    
        if (argRadio != null) {
            if (argRadio.containsKey(argument)) {
                return argRadio.get(argument);
            }
        }
        return "";
	}

    /**
     * Returns the variable named by the argument's radiovar attribute, or "" when none was given.
     */
    public String getDeviceArgumentsRadioVar(String deviceName, String argument) {
        
        HashMap<String, String> argRadioVar = deviceAPIArgumentRadioVar.get(deviceName);
        
        if (argRadioVar != null) {
            if (argRadioVar.containsKey(argument)) {
                return argRadioVar.get(argument);
            }
        }
        return "";
    }


    /**
     * Returns the argument's radioval attribute, or "" when the device or the argument has none.
     */
    public String getDeviceArgumentsRadioVal(String deviceName, String argument) {
        
        HashMap<String, String> argRadioVal = deviceAPIArgumentRadioVal.get(deviceName);
        
        if (argRadioVal != null) {
            if (argRadioVal.containsKey(argument)) {
                return argRadioVal.get(argument);
            }
        }
        return "";
    }
    

    /**
     * Returns the argument's comment attribute, or "" when the device or the argument has none.
     */
    public String getDeviceArgumentsComment(String deviceName, String argument) {
        
        HashMap<String, String> argComment = deviceAPIArgumentComment.get(deviceName);
        
        if (argComment != null) {
            if (argComment.containsKey(argument)) {
                return argComment.get(argument);
            }
        }
        return "";
    }
}
