package com.belrarix.trustykeychain;

import BlowfishJ.BlowfishInputStream;
import BlowfishJ.BlowfishOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class TrustyKeychain
{
    private Keychain kc;

    private GUI gui = null;
    
    public static void main(String args[])
    {
        new TrustyKeychain();
    }
    
    public TrustyKeychain()
    {
        // The keychain must exist before createFrame, which builds the tree model from
        // getKeychain.
        kc = new Keychain("default");
	gui = new SwingGUI(this);
	gui.createFrame();
    }

    protected void exit()
    {
        System.exit(0);
    }

    /** Save the keychain to a file.  This method will not prompt the user if the file cannot be
        written.  It will instead alert the user using GUI#showMessage(String). */
    protected void save(File f, char[] password)
    {
	// create xml doc
	Document doc = DocumentHelper.createDocument();
	doc.setRootElement(kc.getElement());
		
        try
        {
            // open file, needs try/catch
            XMLWriter xmlOut = null;
            BlowfishOutputStream bo = null;
            FileOutputStream fileOut = new FileOutputStream(f);
            if(password != null)
            {
                bo = new BlowfishOutputStream(new String(password), fileOut);
                xmlOut = new XMLWriter(bo);
            }
            else
                xmlOut = new XMLWriter(fileOut);
	
            // write to the file
            xmlOut.write(doc);
            // The writer is flushed and closed before the cipher stream and the file, so buffered
            // text reaches them before they close.
            xmlOut.flush();
            xmlOut.close();
            if(password != null)
                bo.close();
            fileOut.close();
        }
        catch(Exception e)
        {
            // Any failure, including opening the file, ends in this one message; nothing is thrown
            // to the caller.
            gui.showMessage("Error saving file.");
        }
    }

    /** Read a keychain from a file.  The path to the file must already be known and this method should not
     prompt for one, or prompt for any user input, should the file fail to open or read.  It should instead
     throw any errors up to the caller.  On success the loaded keychain replaces the current one and the
     GUI is notified through GUI#updateKeychain(Keychain).
     @see GUI#updateKeychain(Keychain) */
    public void load(File f, char[] password)
        throws Exception
    {
        SAXReader sr = new SAXReader();
        // keychain files never carry a DOCTYPE; refuse one so no external entities are resolved
        sr.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

        // open file
        Document doc;
        FileInputStream fi = new FileInputStream(f);
        if(password != null)
        {
            BlowfishInputStream bi = new BlowfishInputStream(new String(password), fi);
            doc = sr.read(bi);
            bi.close();
        }
        else
            doc = sr.read(f);
        fi.close();

        // get root element
        Element root = doc.getRootElement();
        
        // send to keychain method
        if(Global.TAG_KEYCHAIN.equals(root.getName()))
        {
            // Only reached for a keychain root; any other root leaves the current keychain in
            // place and throws.
            setKeychain(Keychain.createFromDocumentElement(root));
        }
        else
            throw new Exception("Not a keychain file.");
    }

    protected void setKeychain(Keychain k)
    {
        // Replacing the keychain must be followed by updateKeychain so the tree model points at
        // the new object.
        kc = k;
        gui.updateKeychain(kc);
    }


    protected Keychain getKeychain()
    {
	return kc;
    }

    protected void newKeychain()
    {
	setKeychain(new Keychain("default"));
    }

    protected void addKey()
    {
	Key k = new Key("New Key", "", "");
	kc.addKey(k);
	// The tree is refreshed before selecting, so the new key's path exists in the view.
	gui.treeChanged();
	gui.selectKey(k);
    }

    protected void keyChanged(Key k)
    {
	gui.treeChanged();
	gui.selectKey(k);
    }

    protected void deleteKey(Key k)
    {
	kc.removeKey(k);
	gui.treeChanged();
	// On an empty keychain getKey(0) is null, and selectKey then leaves the selection as is.
	gui.selectKey(kc.getKey(0));
    }
}
