package com.belrarix.trustykeychain;

/** Interface for the application's graphical user interface. */
public interface GUI
{
    /** Create the main frame and all of it's components. */
    void createFrame();
    /** Update the GUI with details from a new keychain.
     @param chain		The new Keychain object. */
    void updateKeychain(Keychain chain);
    /** Tell the GUI to redraw the keychain tree. */
    void treeChanged();
    /** Set the keychain tree view to select a specific key.
     @param key		The key to select. */
    void selectKey(Key key);
    /** Show a message box with the given text.
     @param s		The text to show. */
    void showMessage(String s);
}
