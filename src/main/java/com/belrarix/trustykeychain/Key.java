package com.belrarix.trustykeychain;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Stores a single key entry.  A collection of Key objects comprise a Keychain object. */
public class Key
{
    /** Get the name of this key.  This string is used to identify a key to the user.
     @return Name of the key. */
    public String getName() { return name; }

    /**
     * Fields start as "" but the setters accept null, so any getter here may return null.
     */
    private String name = "";
    /** Change the name of this key.  Should not be an empty string.
     @param s		New name of the key. */
    public void setName(String s) { name = s; }


    /** Get the username of this key.
     @return Username of the key. */
    public String getUsername() { return username; }

    private String username = "";
    /** Change the username of this key.  This may be null to specify no username.
     @param s		New username for the key. */
    public void setUsername(String s) { username = s; }

    /** Get the password of this key.
     @return Password of the key. */
    public String getPassword() { return password; }

    private String password = "";
    /** Change the password of this key.  May be empty or null to specify no password.
     @param s		New password for the key. */
    public void setPassword(String s) { password = s; }

    /** Retrieve the plain text notes for this key.
     @return Notes for the key. */
    public String getNotes() { return notes; }

    private String notes = "";
    /** Change the notes for this key.  May be null to specify no notes.
     @param s		New notes for the key. */
    public void setNotes(String s) { notes = s; }

    /** Create an uninitialized key.  An uninitialized key is a key in which username, password, name,
     and notes are all empty strings. */
    public Key()
    {
    }
	
    /** Create a key with a name, username, and password.
     @param name		Name of the key.
     @param user		Username for the key.
     @param pass		Password for the key. */
    public Key(String name, String user, String pass)
    {
        // Notes are not set here and stay "".
        setName(name);
        setUsername(user);
        setPassword(pass);
    }

    /** Get the XML Element that represents this Key object within a document.
     @return A new Element corresponding to the Key object. */
    public Element getElement()
    {
        // Builds a key element with a name attribute and username, password and notes children in
        // that order, e.g. <key name="Mail"><username>u1</username>...; a null field gives an empty
        // child, and a null name no attribute.
        Element e = DocumentHelper.createElement(Global.TAG_KEY);
        e.addAttribute("name", getName());
        Element u = DocumentHelper.createElement(Global.TAG_USERNAME);
        if(getUsername() != null)
            u.addText(getUsername());
        e.add(u);
        Element p = DocumentHelper.createElement(Global.TAG_PASSWORD);
        if(getPassword() != null)
            p.addText(getPassword());
        e.add(p);
        Element n = DocumentHelper.createElement(Global.TAG_NOTES);
        if(getNotes() != null)
            n.addText(getNotes());
        e.add(n);
        return e;
    }
	

    /** Create a new Key object from an Element representing a key.
     This method assumes the root tag of the Element to be Global#TAG_KEY.
     @param el	Element to create new object from.
     @return 	New Key object if the element was successfully translated, or else null. */
    public static Key createFromDocumentElement(Element el)
    {
        Key key = null;
        if(!Global.TAG_KEY.equals(el.getName()))
            return null;
        else
        {
            key = new Key();
        }

        // A missing name attribute or child element gives null in that field, since dom4j returns
        // null for absent ones.
        key.setName(el.attributeValue("name"));
        key.setUsername(el.elementText(Global.TAG_USERNAME));
        key.setPassword(el.elementText(Global.TAG_PASSWORD));
        key.setNotes(el.elementText(Global.TAG_NOTES));
        return key;
    }

    /**
     * The tree view uses this as the node label, so a renamed key shows its new name after a
     * refresh.
     */
    public String toString()
    {
        return name;
    }
	
    /** Get a version of this object as a string, with the name, username, and password of the Key object
     surrounded with \&quot; characters.
     @return String representation of the Key object. */
    public String debugString()
    {
        // The output includes the password in plain text.
        return "Key (name=\"" + name + "\", username=\"" + username + "\", password=\"" + password + "\")";
    }
}
