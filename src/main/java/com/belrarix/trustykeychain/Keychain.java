package com.belrarix.trustykeychain;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Holds keys in insertion order, which is the order shown in the tree and written to the file;
 * nested keychains are kept in a separate list.
 */
public class Keychain
{

    private List keys = new LinkedList();
    private List chains = new LinkedList();

	/** Get the name of this keychain.  This String is used to identify the keychain to the user.
	 @return Name of this keychain. */
	public String getName() { return name; }

	private String name = "";
	/** Set the name of this keychain.
		@param s		New name of this keychain. */
	public void setName(String s) { name = s; }

	/** Create an empty keychain with a name of "". */
    public Keychain()
    {
    }

	/** Get the XML Element that represents this keychain object within a document.
	 @return A new Element corresponding to the keychain object. */
    public Element getElement()
    {

	Element e = DocumentHelper.createElement(Global.TAG_KEYCHAIN);
	e.addAttribute("name", getName());

	// Nested keychains go before the keys, in the order they are read back.
	for(Iterator iter = chains.iterator(); iter.hasNext();)
            e.add(((Keychain)(iter.next())).getElement());
	for(Iterator iter = keys.iterator(); iter.hasNext();)
            e.add(((Key)(iter.next())).getElement());
	
	return e;
    }

    /* Create a new keychain object from an Element representing a keychain.
       This method assumes the root tag of the Element to be Global#TAG_KEYCHAIN.
       @param el	Element to create new object from.
       @return 	New keychain object if the element was successfully translated, or else null. */
    public static Keychain createFromDocumentElement(Element el)
    {

	Keychain kc = null;
	if(!Global.TAG_KEYCHAIN.equals(el.getName()))
	    return null;
	else
	{
	    kc = new Keychain();
	}

	kc.setName(el.attributeValue("name"));
	// Nested keychain elements are read recursively into chains before the keys are read.
	for(Iterator iter = el.elementIterator(Global.TAG_KEYCHAIN); iter.hasNext();)
	    kc.addKeychain(createFromDocumentElement((Element)(iter.next())));
	for(Iterator iter = el.elementIterator(Global.TAG_KEY); iter.hasNext();)
	    kc.addKey(Key.createFromDocumentElement((Element)(iter.next())));
	return kc;
    }

    /** Create a keychain with a name.  If not specified with setName, the name will default
     to an empty string, "".
     @param name Name of this keychain. */
    public Keychain(String name)
    {
        setName(name);
    }

    /** Add a key to this keychain.
        @param k		The Key object to add. */
    public void addKey(Key k)
    {
        keys.add(k);
    }

    /** Remove a key from this keychain.
        @param k		The key to remove. */
    public void removeKey(Key k)
    {
        // Removes the first equal entry; a key not in the list leaves it unchanged.
        keys.remove(k);
    }

    /** Add a keychain object to this keychain.  Keychains are nested to indicate heirarchy.
        @param k		The keychain to add. */
    public void addKeychain(Keychain k)
    {
        chains.add(k);
    }

    /** Remove a keychain from this keychain.  Keychains are nested to indicate heirarchy.
        @param k		The keychain to remove. */
    public void removeKeychain(Keychain k)
    {
        chains.remove(k);
    }

    /** Get a particular key from this keychain.  The list starts with 0 being the first key.
     @return The requested key, or null if none exists at the given index. */
    public Key getKey(int n)
    {
        // Out-of-range indexes, including 0 on an empty keychain, return null rather than
        // throwing.
        if(n < 0 || n >= keys.size())
            return null;
        else
            return (Key)(keys.get(n));
    }

    public int getNumKeys()
    {
        return keys.size();
    }

    public int getKeyIndex(Key k)
    {
        // Matching uses equals, which Key does not override, so this finds the same object; -1 if
        // absent.
        return keys.indexOf(k);
    }

    public String toString()
    {
        return name;
    }

    public String debugString()
    {
	String out = "";

	out += "Keychain:";

	if(chains.size() > 0)
        {
            out += "\n\tcontains keychains:";
            Iterator it = chains.iterator();
            while(it.hasNext())
                out += "\n" + ((Keychain)(it.next())).debugString();
        }
	if(keys.size() > 0)
        {
            out += "\n\tcontains keys:";
            Iterator it = keys.iterator();
            while(it.hasNext())
                out += "\n\t\t" + ((Key)(it.next())).debugString();
        }

	return out;
    }


    /** Searches the keys of this keychain for the key
	k and stores the path in p.
	@param key Key to search for.
	@param p if null, will create a new list using a LinkedList; else expects a List object, will
	add this keychain and the found key to it.
	@return p if k is a valid key in this keychain, otherwise null. */
    public List getPath(Object key, List p)
    {
	// Only this keychain's own keys are searched, so a found path is always [this keychain, key],
	// matching the two-level tree model.
	if(p == null)
	    p = new LinkedList();
	// This keychain is appended before searching, so a caller-supplied list gains it even when
	// null is returned.
	p.add(this);
	for(Iterator it = keys.iterator(); it.hasNext();)
	{
	    Key k = (Key)(it.next());
	    // Identity comparison; a key with equal fields but a different object is not found.
	    if(k == key)
	    {
		p.add(k);
		return p;
	    }
		
	}

	return null;
    }	
}
