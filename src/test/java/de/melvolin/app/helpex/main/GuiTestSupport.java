package de.melvolin.app.helpex.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for tests that drive the program's windows: running on the event thread, answering
 * modal dialogs, and a copy of the sample help set.
 */
public class GuiTestSupport {

  public static <T> T onEdt(Callable<T> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> failure = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(call.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null) {
      throw failure.get();
    }
    return result.get();
  }

  public static void onEdt(Runnable run) throws Exception {
    SwingUtilities.invokeAndWait(run);
  }

  /**
   * Waits in the background for a showing window that matches, then hands it to answer on the
   * event thread.
   */
  public static Thread answer(Predicate<Window> match, Consumer<Window> answer) {
    Thread t = new Thread(() -> {
      for (int i = 0; i < 200; i++) {
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && match.test(w)) {
            SwingUtilities.invokeLater(() -> answer.accept(w));
            return;
          }
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    t.start();
    return t;
  }

  /**
   * Answers the next option pane (message, confirm or input) with value, and input for an input
   * dialog.
   */
  public static Thread answerOption(Object value, Object input) {
    return answer(w -> optionPane(w) != null, w -> {
      JOptionPane pane = optionPane(w);
      if (input != null) {
        pane.setInputValue(input);
      }
      pane.setValue(value);
    });
  }

  public static JOptionPane optionPane(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JOptionPane) {
        return (JOptionPane) child;
      }
      if (child instanceof Container) {
        JOptionPane pane = optionPane((Container) child);
        if (pane != null) {
          return pane;
        }
      }
    }
    return null;
  }

  /**
   * Reads a private field, for widgets the dialogs keep to themselves.
   */
  @SuppressWarnings("unchecked")
  public static <T> T field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(owner);
  }

  /**
   * A main window with the help set hs open.
   */
  public static FrmMain openIn(File hs) throws Exception {
    return onEdt(() -> {
      FrmMain frm = new FrmMain();
      frm.prjPnl.open(hs);
      return frm;
    });
  }

  /**
   * Copies the sample help set into a new folder and returns its helpset file.
   */
  public static File sampleHelpSet() throws Exception {
    Path dir = Files.createTempDirectory("helpset");
    String[] files = {"Sample.hs", "Map.jhm", "TOC.xml", "Index.xml", "style.css", "topic1.htm",
        "topic4.htm", "topic1/topic2.htm", "topic1/topic3.htm", "images/book.gif"};
    for (String name : files) {
      Path target = dir.resolve(name);
      Files.createDirectories(target.getParent());
      try (InputStream in = GuiTestSupport.class.getResourceAsStream("/sample/" + name)) {
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return dir.resolve("Sample.hs").toFile();
  }
}
