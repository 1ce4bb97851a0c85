/*
 * Edit panel for one Key at a time. setKey copies the key's name, username, password and notes
 * into text fields and enables Save. Pressing Save writes the fields back into that same Key
 * object. It then calls the application's keyChanged, which redraws the tree and reselects the key
 * so an edited name shows at once.
 */
package com.belrarix.trustykeychain;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeyPanel
	extends JPanel
	implements ActionListener
{

	public static final int FIELD_SIZE = 15;

	private Key k = null;

	private JLabel nameLabel = new JLabel("Key Name");
	private JTextField nameField = new JTextField(FIELD_SIZE);
	
	private JLabel userLabel = new JLabel("Username");
	private JTextField userField = new JTextField(FIELD_SIZE);
	
	private JLabel passLabel = new JLabel("Password");
	private JTextField passField = new JTextField(FIELD_SIZE);
	
	private JLabel noteLabel = new JLabel("Notes");
	private JTextField noteField = new JTextField(FIELD_SIZE);
	
	private JButton save = new JButton("Save Changes");

	private boolean validKey = false;

	private SwingGUI sg = null;
	private TrustyKeychain app = null;
	
	public KeyPanel(TrustyKeychain t)
	{
	    app = t;

	    // Each component's constraints are registered on gb before it is added, and gbc is reused
	    // between calls. The layout is only installed on the panel at the end.
	    GridBagLayout gb = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();

	    gbc.gridx = 0;
	    gbc.gridy = 0;

	    gb.addLayoutComponent(nameLabel, gbc);
	    add(nameLabel);
	    gbc.gridx = 1;
	    gb.addLayoutComponent(nameField, gbc);
	    add(nameField);

	    gbc.gridy = 1;
	    gbc.gridx = 0;

	    gb.addLayoutComponent(userLabel, gbc);
	    add(userLabel);
	    gbc.gridx = 1;
	    gb.addLayoutComponent(userField, gbc);
	    add(userField);

	    gbc.gridy = 2;
	    gbc.gridx = 0;

	    gb.addLayoutComponent(passLabel, gbc);
	    add(passLabel);
	    gbc.gridx = 1;
	    gb.addLayoutComponent(passField, gbc);
	    add(passField);


	    // Row 4 places the button below the notes row (row 3), even though it is added before the
	    // notes. Grid positions, not add order, decide where it appears.
	    gbc.gridy = 4;
	    gbc.gridx = 1;

	    gb.addLayoutComponent(save, gbc);
	    // Save stays disabled until setKey receives a non-null key, so actionPerformed does not
	    // run while k is still null.
	    save.setEnabled(false);
	    add(save);

	    save.addActionListener(this);

	    gbc.gridy = 3;
	    gbc.gridx = 0;

	    gb.addLayoutComponent(noteLabel, gbc);
	    add(noteLabel);
	    gbc.gridx = 1;
	    gb.addLayoutComponent(noteField, gbc);
	    add(noteField);

	    setLayout(gb);
	}

	public void setKey(Key ki)
	{
		k = ki;
		// A null key leaves the old text in the fields but disables Save, so that text cannot be
		// written anywhere.
		if(k == null)
		{
			save.setEnabled(false);
		}
		else
		{
			nameField.setText(k.getName());
			userField.setText(k.getUsername());
			passField.setText(k.getPassword());
			noteField.setText(k.getNotes());
			save.setEnabled(true);
		}
	}

	public Key getKey() { return k; }

	public void actionPerformed(ActionEvent e)
	{
		// The event is matched by action command, which for this button is its label, "Save
		// Changes".
		if(e.getActionCommand().equals(save.getActionCommand()))
		{
			// okay, so set the key object with these values
			k.setName(nameField.getText());
			// Text fields return empty strings rather than null, so cleared fields store "" in the
			// key.
			k.setUsername(userField.getText());
			k.setPassword(passField.getText());
			k.setNotes(noteField.getText());

			app.keyChanged(k);
		}

	}
}
