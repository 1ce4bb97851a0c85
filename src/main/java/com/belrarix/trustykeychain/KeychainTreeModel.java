/*
 * Presents a Keychain to a JTree as a two-level tree: the keychain is the root, and its keys are
 * the leaf children. Nested keychains are not exposed. Registered listeners are told the whole
 * structure changed whenever the keychain is replaced or refreshEntireTree is called.
 */
package com.belrarix.trustykeychain;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class KeychainTreeModel
	implements TreeModel
{
	private Keychain chain = null;

	public KeychainTreeModel(Keychain k)
	{
		chain = k;
	}

	public Object getRoot()
	{
		return chain;
	}

	public Object getChild(Object parent, int index)
	{
		// Only the root has children; any other parent yields none.
		if(parent != chain)
			return null;
		return chain.getKey(index);
	}

	public int getChildCount(Object parent)
	{
		if(parent != chain)
			return 0;
		return chain.getNumKeys();
	}

	public boolean isLeaf(Object node)
	{
		return(node instanceof Key);
	}

	/**
	 * Empty, so edits made in the tree view are not applied to any key.
	 */
	public void valueForPathChanged(TreePath p, Object newVal)
	{
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if(parent != chain)
			return 0;
		if(!(child instanceof Key))
			return 0;

		return chain.getKeyIndex((Key)(child));
	}

	private List listeners = new LinkedList();
	public void addTreeModelListener(TreeModelListener t)
	{
		listeners.add(t);
	}

	public void removeTreeModelListener(TreeModelListener t)
	{
		listeners.remove(t);
	}

	public void setKeychain(Keychain k)
	{
		chain = k;
		refreshEntireTree();
	}

	public void refreshEntireTree()
	{
	    // Each listener receives a structure change rooted at the current keychain, so the JTree
	    // rebuilds all of its rows.
	    for(Iterator iter = listeners.iterator(); iter.hasNext();)
		((TreeModelListener)(iter.next())).treeStructureChanged(new TreeModelEvent(this, new TreePath(chain)));
	    
	}
}
