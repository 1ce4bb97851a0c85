/*
 * Drives the application's real window through its menus, dialogs, tree and key panel, then checks
 * the keychain model, the tree rows, the saved XML, encryption and the rules for loading files.
 * Before each test, open builds the application and looks up its frame, tree and panel, which the
 * helpers and tests share; close disposes the frame afterwards. Menu clicks are posted to the
 * event thread and followed by an empty invokeAndWait, so that the click has run, or its modal
 * dialog has started, before the test goes on. await, choose, enter and press then work any dialog
 * that is showing.
 */
package com.belrarix.trustykeychain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real window, as main opens it, through its menus and panels. */
public class TrustyKeychainTest
{
    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so files saved by one
     * test never reach another.
     */
    @TempDir
    File dir;

    private TrustyKeychain app;
    private JFrame frame;
    private JTree tree;
    private KeyPanel panel;

    @BeforeEach
    void open()
    {
        // Constructing the application opens its window. The loop takes the last displayable frame
        // with the title, which skips frames that earlier tests have disposed.
        app = new TrustyKeychain();
        for(Frame f : Frame.getFrames())
            if(f.isDisplayable() && "Trusty Keychain".equals(f.getTitle()))
                frame = (JFrame)f;
        // get(0) takes the first match in depth-first order and throws if the window has none.
        tree = (JTree)find(frame.getContentPane(), JTree.class).get(0);
        panel = (KeyPanel)find(frame.getContentPane(), KeyPanel.class).get(0);
    }

    @AfterEach
    void close() throws Exception
    {
        // invokeAndWait makes sure the window is gone before the next test opens another one.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Depth-first and pre-order: a matching container comes before any matches inside it. Child
     * windows such as dialogs are not components of c, so a dialog must be searched on its own.
     */
    private static List find(Container c, Class type)
    {
        List found = new ArrayList();
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child))
                found.add(child);
            if(child instanceof Container)
                found.addAll(find((Container)child, type));
        }
        return found;
    }

    /** Click a menu item of the window's menu bar, found by the texts of its menu and itself. */
    private void click(String menu, String item) throws Exception
    {
        for(int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
        {
            JMenu m = frame.getJMenuBar().getMenu(i);
            // The loop condition lets only the menu with the matching text walk its items; getItem
            // gives null for separators, which the null check skips.
            for(int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
                if(m.getItem(j) != null && m.getItem(j).getText().equals(item))
                {
                    AbstractButton b = m.getItem(j);
                    // invokeLater rather than invokeAndWait, because an item that opens a modal
                    // dialog would not return until that dialog closed.
                    SwingUtilities.invokeLater(() -> b.doClick());
                    // A dialog that the item opens runs its own event loop, which runs this too.
                    SwingUtilities.invokeAndWait(() -> {});
                    return;
                }
        }
        // fail throws, so reaching this line means no menu held the item.
        fail("no menu item " + menu + " > " + item);
    }

    /** Wait for a showing dialog that holds a component of the given type. */
    private JDialog await(Class type) throws Exception
    {
        // Up to 100 passes with 50 ms between them, about five seconds. The sleep sits in the
        // update clause, so it only runs after a pass finds no dialog.
        for(int i = 0; i < 100; i++, Thread.sleep(50))
            for(Window w : Window.getWindows())
                if(w instanceof JDialog && w.isShowing() && !find((JDialog)w, type).isEmpty())
                    return (JDialog)w;
        fail("no dialog with a " + type.getSimpleName());
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    /** Press the button with the given text in a dialog, or its first button when text is null. */
    private void press(JDialog d, String text) throws Exception
    {
        // The first button in find order wins. With null text this is, for example, the OK button
        // of a message from JOptionPane.
        for(Object b : find(d, AbstractButton.class))
            if(text == null || text.equals(((AbstractButton)b).getText()))
            {
                SwingUtilities.invokeAndWait(() -> ((AbstractButton)b).doClick());
                // Flushes the events that the click queued, such as the dialog closing.
                SwingUtilities.invokeAndWait(() -> {});
                return;
            }
        fail("no button " + text);
    }

    /** Pick a file in the file chooser that shows, then approve it, or cancel as a user who clicked
     it and then Cancel. */
    private void choose(File f, boolean approve) throws Exception
    {
        JFileChooser fc = (JFileChooser)find(await(JFileChooser.class), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() ->
        {
            fc.setSelectedFile(f);
            if(approve)
                fc.approveSelection();
            else
                fc.cancelSelection();
        });
        // Runs once the action that showed the dialog has gone on and ended, or shown the next one.
        SwingUtilities.invokeAndWait(() -> {});
    }

    /** Enter a password in the encryption dialog that shows, and press OK. */
    private void enter(String password) throws Exception
    {
        // Waits for a dialog that has a password field.
        JDialog d = await(JPasswordField.class);
        ((JPasswordField)find(d, JPasswordField.class).get(0)).setText(password);
        press(d, "OK");
    }

    private Object selected()
    {
        // Throws if nothing is selected. Tests compare the result with assertSame, which relies on
        // the tree's nodes being the Key objects themselves.
        return tree.getSelectionPath().getLastPathComponent();
    }

    private Keychain twoKeys() throws Exception
    {
        click("Key", "Add");
        click("Key", "Add");
        Keychain kc = app.getKeychain();
        kc.getKey(0).setName("Mail");
        kc.getKey(0).setUsername("alice");
        // The keys are added through the menu but filled through setters. The second password
        // holds &, < and > to exercise XML escaping.
        kc.getKey(0).setPassword("s3cret");
        kc.getKey(0).setNotes("work");
        kc.getKey(1).setName("Bank");
        kc.getKey(1).setUsername("bob");
        kc.getKey(1).setPassword("pin & <more>");
        kc.getKey(1).setNotes("");
        return kc;
    }

    private static void assertKeys(Keychain kc)
    {
        assertEquals(2, kc.getNumKeys());
        // debugString leaves out the notes, so those are checked on their own.
        assertEquals("Key (name=\"Mail\", username=\"alice\", password=\"s3cret\")", kc.getKey(0).debugString());
        assertEquals("work", kc.getKey(0).getNotes());
        assertEquals("Key (name=\"Bank\", username=\"bob\", password=\"pin & <more>\")", kc.getKey(1).debugString());
        assertEquals("", kc.getKey(1).getNotes());
    }

    @Test
    void addThenDeleteKeys() throws Exception
    {
        click("Key", "Add");
        click("Key", "Add");
        click("Key", "Add");
        Keychain kc = app.getKeychain();
        assertEquals(3, kc.getNumKeys());
        assertEquals("New Key", kc.getKey(2).getName());
        assertEquals(3, tree.getRowCount());
        // Each Add selects the new key in both the tree and the panel.
        assertSame(kc.getKey(2), selected());
        assertSame(kc.getKey(2), panel.getKey());

        Key first = kc.getKey(0), second = kc.getKey(1), third = kc.getKey(2);
        // Deleting the middle row, with rows first, second and third, leaves first and third. The
        // selection moves to first at row 0.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
        click("Key", "Delete");
        assertEquals(2, kc.getNumKeys());
        // -1 means the key is no longer in the keychain.
        assertEquals(-1, kc.getKeyIndex(second));
        assertSame(third, kc.getKey(1));
        assertEquals(2, tree.getRowCount());
        assertSame(first, selected());
        assertSame(first, panel.getKey());
    }

    @Test
    void editKeyInPanel() throws Exception
    {
        click("Key", "Add");
        click("Key", "Add");
        Key key = app.getKeychain().getKey(0);
        Key other = app.getKeychain().getKey(1);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
        // Relies on the first four text fields being name, username, password and notes.
        // JPasswordField extends JTextField, so a password field is counted too.
        List fields = find(panel, JTextField.class);
        String[] values = { "Mail", "alice", "s3cret", "work" };
        for(int i = 0; i < 4; i++)
            ((JTextField)fields.get(i)).setText(values[i]);
        // The first button in the panel is taken as its save button, and its text confirms this.
        AbstractButton save = (AbstractButton)find(panel, AbstractButton.class).get(0);
        assertEquals("Save Changes", save.getText());
        SwingUtilities.invokeAndWait(() -> save.doClick());

        assertEquals("Key (name=\"Mail\", username=\"alice\", password=\"s3cret\")", key.debugString());
        assertEquals("work", key.getNotes());
        // Only the selected key takes the edited values.
        assertEquals("New Key", other.getName());
        assertSame(key, selected());
        // convertValueToText gives the label drawn for row 0, with the arguments selected,
        // expanded, leaf, row and hasFocus.
        assertEquals("Mail", tree.convertValueToText(tree.getPathForRow(0).getLastPathComponent(), true, false, true, 0, false));
    }

    @Test
    void savePlainAndOpenAgain() throws Exception
    {
        twoKeys();
        File f = new File(dir, "plain.xml");
        // A null password writes plain XML, which the lines below parse: keychain, then key with a
        // name attribute, then username, password and notes in that order.
        app.save(f, null);

        Document doc = DocumentHelper.parseText(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        Element root = doc.getRootElement();
        assertEquals("keychain", root.getName());
        List keys = root.elements();
        assertEquals(2, keys.size());
        Element mail = (Element)keys.get(0);
        assertEquals("key", mail.getName());
        assertEquals("Mail", mail.attributeValue("name"));
        assertEquals("Bank", ((Element)keys.get(1)).attributeValue("name"));
        List parts = mail.elements();
        assertEquals("username", ((Element)parts.get(0)).getName());
        assertEquals("password", ((Element)parts.get(1)).getName());
        assertEquals("notes", ((Element)parts.get(2)).getName());
        assertEquals("s3cret", ((Element)parts.get(1)).getText());

        click("File", "New");
        assertEquals(0, app.getKeychain().getNumKeys());
        assertEquals(0, tree.getRowCount());

        click("File", "Open...");
        // Approving the chooser loads the file and rebuilds the tree.
        choose(f, true);
        assertKeys(app.getKeychain());
        assertEquals(2, tree.getRowCount());
        assertEquals("Bank", tree.getPathForRow(1).getLastPathComponent().toString());

        // A file clicked in a cancelled dialog is not where Save writes; after New, Save asks.
        File clicked = new File(dir, "clicked.xml");
        click("File", "Open...");
        choose(clicked, false);
        click("File", "Save As...");
        choose(clicked, false);
        click("File", "Save");
        assertFalse(clicked.exists());
        click("File", "New");
        click("File", "Save");
        // Save on a keychain that has no file shows a chooser. Cancelling it writes nothing, and
        // the load below shows that f still holds both keys.
        choose(null, false);
        app.load(f, null);
        assertKeys(app.getKeychain());
    }

    @Test
    void saveEncryptedAndOpenAgain() throws Exception
    {
        twoKeys();
        File f = new File(dir, "secret.xml");
        app.save(f, "hunter2".toCharArray());
        // ISO-8859-1 maps every byte to one char, so any file decodes and the plain texts can be
        // searched for.
        String raw = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("Mail") || raw.contains("s3cret") || raw.contains("keychain"), raw);

        click("File", "New");
        // A missing or wrong password throws, and the empty keychain stays, as the next check
        // shows.
        assertThrows(Exception.class, () -> app.load(f, null));
        assertThrows(Exception.class, () -> app.load(f, "hunter3".toCharArray()));
        assertEquals(0, app.getKeychain().getNumKeys());

        File other = new File(dir, "other.xml");
        // The bytes of the empty keychain saved here are kept to show later that Save did not
        // write to this file.
        app.save(other, "other".toCharArray());
        byte[] otherBytes = Files.readAllBytes(other.toPath());
        click("File", "Open...");
        choose(f, true);
        // Opening an encrypted file asks for its password in a dialog.
        enter("hunter2");
        assertKeys(app.getKeychain());
        assertEquals(2, tree.getRowCount());

        // A wrong password at Open keeps the file that Save writes to, and its password.
        click("File", "Open...");
        choose(other, true);
        enter("hunter3");
        // The wrong password brings up a message; its first button closes it.
        press(await(JOptionPane.class), null);
        click("File", "Save");
        assertArrayEquals(otherBytes, Files.readAllBytes(other.toPath()));
        // f still decrypts with the first password and holds both keys.
        app.load(f, "hunter2".toCharArray());
        assertKeys(app.getKeychain());
    }

    @Test
    void loadRules() throws Exception
    {
        Keychain kc = twoKeys();
        File other = new File(dir, "other.xml");
        Files.writeString(other.toPath(), "<notakeychain><key name=\"X\"/></notakeychain>");
        // A root other than keychain is rejected, and the old keychain object stays.
        assertThrows(Exception.class, () -> app.load(other, null));
        assertSame(kc, app.getKeychain());
        assertKeys(kc);

        File nested = new File(dir, "nested.xml");
        Files.writeString(nested.toPath(), "<keychain name=\"outer\">"
            + "<keychain name=\"inner\"><key name=\"Inner\"><username>i</username></key></keychain>"
            + "<key name=\"Outer\"><username>o</username><password>p</password><notes>n</notes></key>"
            + "</keychain>");
        // Only direct key children count as keys, so there is one key and one tree row. The inner
        // keychain is still kept, as debugString shows.
        app.load(nested, null);
        Keychain loaded = app.getKeychain();
        assertEquals("outer", loaded.getName());
        assertEquals(1, loaded.getNumKeys());
        assertEquals("Key (name=\"Outer\", username=\"o\", password=\"p\")", loaded.getKey(0).debugString());
        // A key with no password element has a null password.
        assertTrue(loaded.debugString().contains("Key (name=\"Inner\", username=\"i\", password=\"null\")"), loaded.debugString());
        assertEquals(1, tree.getRowCount());
        // Saving keeps the nested keychain and its key without a password.
        File copy = new File(dir, "copy.xml");
        app.save(copy, null);
        app.load(copy, null);
        // After a save and load, the null password comes back as an empty string.
        assertTrue(app.getKeychain().debugString().contains("Key (name=\"Inner\", username=\"i\", password=\"\")"), app.getKeychain().debugString());
        loaded = app.getKeychain();

        File doctype = new File(dir, "doctype.xml");
        Files.writeString(doctype.toPath(), "<!DOCTYPE keychain [<!ENTITY x \"Sneaky\">]>"
            + "<keychain name=\"d\"><key name=\"&x;\"/></keychain>");
        // A document with a DOCTYPE and an entity is rejected, and the previous keychain stays.
        assertThrows(Exception.class, () -> app.load(doctype, null));
        assertSame(loaded, app.getKeychain());
    }
}
