package com.belrarix.trustykeychain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** This class defines the main user interface for the Swing GUI mode.
 This class does not change the Key or Keychain objects directly, but passes
 user actions on to the main application. */
public class SwingGUI
    implements ActionListener, WindowListener, TreeSelectionListener, GUI
{
    /** The main application window. */
    private JFrame frame;

    /** The keychain tree view, a hierarchical list of keys. */
    private JTree tree;
    /** The scrollpane holding the keychain tree view. */
    private JScrollPane scroll;

    /** The menus on the main application window. */
    private JMenuBar menu;
	/** Key menu. */
	private JMenu mKey;
		/** New file. */
		private JMenuItem miNew;
		/** Open file. */
		private JMenuItem miOpen;
		/** Save file. */
		private JMenuItem miSave;
		/** Save file as. */
		private JMenuItem miSaveAs;
		/** Exit application. */
		private JMenuItem miExit;
	private JMenuItem miAdd;
	private JMenuItem miDelete;
	/** Help menu. */
	private JMenu mHelp;
		/** About box. */
		private JMenuItem miAbout;
	
	/** Divider between the scrollpane with the tree view on the left and the KeyPanel detail view on the right. */
	private JSplitPane split;

	/** Detailed edit panel for a single key. */
	private KeyPanel kp;

	/** The model used for the tree view. */
	private KeychainTreeModel ktm;

    /**
     * Keeps the file of the current keychain; Save writes to it directly once one is set.
     */
    private JFileChooser fileBox = new JFileChooser();
	
	private final int initWidth = 400, initHeight = 300;

    /** Used to communicate with the main application. */
    private TrustyKeychain app = null;

    /**
     * Null until a key is selected in the tree; Delete then passes null.
     */
    private Key selectedKey = null;

    /** Password of the current file, or null if it is not encrypted. */
    private char[] password = null;

    public SwingGUI(TrustyKeychain app)
    {
	this.app = app;
    }

    public void createFrame()
    {
	frame = new JFrame("Trusty Keychain");
	frame.addWindowListener(this);

	kp = new KeyPanel(app);

	ktm = new KeychainTreeModel(app.getKeychain());
	DefaultTreeSelectionModel tsm = new DefaultTreeSelectionModel();
	tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); // only one at a time

	tree = new JTree(ktm);
	// The root keychain is hidden, so its keys appear as top-level rows.
	tree.setRootVisible(false);
	tree.setSelectionModel(tsm);
	tree.addTreeSelectionListener(this);
	scroll = new JScrollPane(tree);

	split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, kp);
	split.setDividerLocation(100);
	frame.getContentPane().add(split);

	// build the menu
	JMenu mGeneral = new JMenu("File");
	miNew = new JMenuItem("New");
	miNew.addActionListener(this);
	mGeneral.add(miNew);
	miOpen = new JMenuItem("Open...");
	miOpen.addActionListener(this);
	mGeneral.add(miOpen);
	mGeneral.addSeparator();
	miSave = new JMenuItem("Save");
	miSave.addActionListener(this);
	mGeneral.add(miSave);
	miSaveAs = new JMenuItem("Save As...");
	miSaveAs.addActionListener(this);
	mGeneral.add(miSaveAs);
	mGeneral.addSeparator();
	miExit = new JMenuItem("Exit");
	miExit.addActionListener(this);
	mGeneral.add(miExit);
	menu = new JMenuBar();

	mKey = new JMenu("Key");
	miAdd = new JMenuItem("Add");
	miAdd.addActionListener(this);
	mKey.add(miAdd);
	miDelete = new JMenuItem("Delete");
	miDelete.addActionListener(this);
	mKey.add(miDelete);
	menu.add(mGeneral);


	mHelp = new JMenu("Help");
	miAbout = new JMenuItem("About...");
	miAbout.addActionListener(this);
	mHelp.add(miAbout);
	
	menu.add(mKey);
	menu.add(mHelp);
	
	frame.setJMenuBar(menu);

	frame.pack();
	// setSize after pack replaces the packed size with 400 by 300.
	frame.setSize(initWidth, initHeight);
	frame.setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
	// Items are matched by action command, which defaults to the item's label, so every item needs
	// a distinct label.
	String s = e.getActionCommand();
	if(s.equals(miExit.getActionCommand()))
            app.exit();
	else if(s.equals(miOpen.getActionCommand()))
	    openFile();
        else if(s.equals(miSave.getActionCommand()))
        {
            // A previously chosen file is saved again with the stored password, skipping both
            // dialogs.
            File f = fileBox.getSelectedFile();
            if(f == null)
                saveFile();
            else
                app.save(f, password);
        }
	else if(s.equals(miSaveAs.getActionCommand()))
	    saveFile();
	else if(s.equals(miAdd.getActionCommand()))
	    app.addKey();
	else if(s.equals(miDelete.getActionCommand()))
	    app.deleteKey(selectedKey);
	else if(s.equals(miNew.getActionCommand()))
	{
	    app.newKeychain();
	    // The new keychain has no file yet, so Save asks for one.
	    fileBox.setSelectedFile(null);
	}
	else if(s.equals(miAbout.getActionCommand()))
	    showAboutBox();
    }

    private void showAboutBox()
    {
	NumberFormat nf = NumberFormat.getInstance();
	nf.setMinimumIntegerDigits(3);
	// The minor version is zero-padded to three digits, e.g. 0 shows as "v1.000".
	String s = "Trusty Keychain v" + Global.VERSION_MAJOR + "." + nf.format(Global.VERSION_MINOR) + "\n"
	    	   + "www.project-home.example";
	JOptionPane.showMessageDialog(frame, s, "About Trusty Keychain", JOptionPane.INFORMATION_MESSAGE);
    }

    private void openFile()
    {
	// A file clicked in the dialog becomes the chooser's file, so it is put back, with the
	// password, unless a keychain is opened.
	File current = fileBox.getSelectedFile();
	char[] currentPassword = password;
	if(fileBox.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
	{
	    fileBox.setSelectedFile(current);
	    return;
	}
        try
        {
            // The first attempt assumes an unencrypted file; any failure here leads to the
            // password prompt.
            app.load(fileBox.getSelectedFile(), null);
            // A plain file clears the stored password, so a later Save writes it unencrypted.
            password = null;
        }
        catch(Exception ex)
        {
            // if it's an encryption error just try to load it again with a password
            SwingEncryptionDialog sed = new SwingEncryptionDialog(frame, true);
            sed.show();
            // Stored before retrying, so a later Save reuses it.
            password = sed.getPassword();
            try
            {
                app.load(fileBox.getSelectedFile(), password);
            }
            catch(Exception ex2)
            {
                fileBox.setSelectedFile(current);
                password = currentPassword;
                showMessage("Unable to open the file with that password.");
                return;
            }
        }
    }
        
    private void saveFile()
    {
	File current = fileBox.getSelectedFile();
	if(fileBox.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
	{
	    fileBox.setSelectedFile(current);
	    return;
	}
        
        SwingEncryptionDialog sed = new SwingEncryptionDialog(frame, false);
        sed.show();
        // Null when the user unticks encryption, which makes this and later Saves plain.
        password = sed.getPassword();
        app.save(fileBox.getSelectedFile(), password);
    }
            
    public void updateKeychain(Keychain ki)
    {
	ktm.setKeychain(ki);
    }

    public void treeChanged()
    {
	ktm.refreshEntireTree();
    }

    public void valueChanged(TreeSelectionEvent tse)
    {
	// Ignores selection events before createFrame has built the model.
	if(ktm == null)
	    return;
	// Selecting anything other than a key leaves the selected key and the panel unchanged.
	if(tse.getPath().getLastPathComponent() instanceof Key)
	{
	    selectedKey = (Key)(tse.getPath().getLastPathComponent());
            kp.setKey((Key)(tse.getPath().getLastPathComponent()));
	}
    }

    public void selectKey(Key k)
    {
	// Null when k is not in the keychain, including when k is null; the tree selection and panel
	// then stay as they were.
	List p = app.getKeychain().getPath(k, null);
	if(p != null)
	{
	    TreePath tp = new TreePath(p.toArray());
	    tree.setSelectionPath(tp);
	    kp.setKey(k);
	}
    }

    public void windowOpened(WindowEvent e) {}
    public void windowClosing(WindowEvent e) 
    {
	// Closing the window ends the process through app.exit without saving.
	app.exit();
    }
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

    public void showMessage(String m)
    {
	JOptionPane.showMessageDialog(frame, m);
    }

}
