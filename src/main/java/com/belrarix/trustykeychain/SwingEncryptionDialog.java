/*
 * Modal password prompt used for both opening and saving. When loading, it shows a notice; when
 * saving, it shows an encrypt checkbox. OK only hides the dialog, which lets the caller's show()
 * return so it can read getPassword.
 */
package com.belrarix.trustykeychain;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class SwingEncryptionDialog
        extends JDialog
    implements ActionListener
{

    private JPasswordField pass = new JPasswordField(20);
    private JButton OK = new JButton("OK");
    private JCheckBox encrypt = new JCheckBox("Encrypt this file", true);
    
    public SwingEncryptionDialog(JFrame parent, boolean loading)
    {
	// Modal, so show() blocks until OK hides the dialog.
	super(parent, "Encryption", true);
	
	Container con = getContentPane();
	con.setLayout(new FlowLayout());
	
	// When loading, the checkbox is never added but stays selected by default, so getPassword
	// returns the typed password.
	if(loading)
            con.add(new JLabel("This file is encrypted."));
        else
            con.add(encrypt);
        
	con.add(new JLabel("Enter password:"));
	con.add(pass);
	OK.addActionListener(this);
	con.add(OK);
	
	pack();
    }

    /** Returns the password, which may be null if no encryption is to be used. */
    public char[] getPassword()
    {
        // Unticked while saving means the file is written without encryption.
        if(encrypt.isSelected() == false)
            return null;
        return pass.getPassword();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();
        if(s.equals(OK.getActionCommand()))
        {
            hide();
        }
    }
}
