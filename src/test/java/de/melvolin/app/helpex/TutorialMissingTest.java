package de.melvolin.app.helpex;

import static de.melvolin.app.helpex.main.GuiTestSupport.*;
import static org.junit.Assert.*;

import de.melvolin.app.helpex.main.ParaStyleDialog;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * A dialog whose tutorial cannot be found keeps its own message.
 */
public class TutorialMissingTest {

  @Test
  public void missingTutorialShowsMessage() throws Exception {
    // A subclass in this package looks for the tutorial beside itself, where there is none.
    ParaStyleDialog dlg = onEdt(() -> new ParaStyleDialog() {});
    Method help = ParaStyleDialog.class.getDeclaredMethod("jbtnHelp_actionPerformed", java.awt.event.ActionEvent.class);
    help.setAccessible(true);
    AtomicReference<Object> message = new AtomicReference<>();
    answer(w -> optionPane(w) != null, w -> {
      message.set(optionPane(w).getMessage());
      optionPane(w).setValue(JOptionPane.OK_OPTION);
    });
    onEdt(() -> help.invoke(dlg, (Object) null));
    assertTrue(String.valueOf(message.get()).contains("Tutorial"));
  }
}
