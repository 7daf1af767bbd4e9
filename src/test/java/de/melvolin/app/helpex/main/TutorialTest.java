/*
 * Checks that the Help buttons of the paragraph-style and table dialogs open their tutorial pages.
 * Each test triggers a Help button, then shownPage polls the open windows for a
 * JHelpContentViewer, takes its current URL and disposes that window. The table dialog is modal
 * and needs a table at the caret, so it is opened from the main window with invokeLater, and its
 * Help button is pressed from an answer thread.
 */
package de.melvolin.app.helpex.main;

import static de.melvolin.app.helpex.main.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.help.JHelpContentViewer;
import javax.swing.SwingUtilities;
import javax.swing.text.html.MyDocument;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The Help buttons of the paragraph-style and table dialogs open the shipped tutorial.
 */
public class TutorialTest {

  /**
   * Searches depth-first through nested containers and returns the first viewer found.
   */
  private static JHelpContentViewer viewer(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JHelpContentViewer) {
        return (JHelpContentViewer) child;
      }
      if (child instanceof Container && viewer((Container) child) != null) {
        return viewer((Container) child);
      }
    }
    return null;
  }

  /** The page the tutorial window shows, once it is up. */
  private static String shownPage() throws Exception {
    // Polls up to 100 times at 50 ms, about five seconds. It returns null if no viewer has a URL
    // by then, and the caller's endsWith then fails the test with an exception.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        JHelpContentViewer v = w.isShowing() ? viewer(w) : null;
        if (v != null && v.getCurrentURL() != null) {
          String page = v.getCurrentURL().toString();
          onEdt(() -> w.dispose());
          return page;
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  public void paragraphStyleHelpShowsItsPage() throws Exception {
    onEdt(() -> new ParaStyleDialog().jbtnHelp_actionPerformed(null));
    assertTrue(shownPage().endsWith("help/parastyle.htm"));
  }

  @Test
  public void tableHelpShowsItsPage() throws Exception {
    FrmMain frm = openIn(sampleHelpSet());
    onEdt(() -> {
      Object welcome = frm.prjPnl.getModel().getChild(frm.prjPnl.getModel().getRoot(), 0);
      frm.prjPnl.tree.setSelectionPath(new TreePath(new Object[] {frm.prjPnl.getModel().getRoot(), welcome}));
      MyDocument doc = (MyDocument) frm.prjPnl.editor.getDocument();
      // Puts the caret in "Cell A" of the Welcome page, so the table properties action has a table
      // to act on.
      frm.prjPnl.editor.setCaretPosition(doc.getText(0, doc.getLength()).indexOf("Cell A"));
      return null;
    });
    AtomicReference<TableDialog> dialog = new AtomicReference<>();
    // The answer thread must be waiting before the modal dialog opens. The menu runs through
    // invokeLater because invokeAndWait would block until the dialog closed.
    answer(w -> w instanceof TableDialog, w -> {
      dialog.set((TableDialog) w);
      dialog.get().jbtnHelp_actionPerformed(null);
    });
    SwingUtilities.invokeLater(() -> frm.jMenuTableProperties_actionPerformed(null));
    assertTrue(shownPage().endsWith("help/table.htm"));
    // Cancel closes the table dialog, which the answer thread left open.
    onEdt(() -> dialog.get().jbtnCancel_actionPerformed(null));
    onEdt(() -> frm.dispose());
  }
}
