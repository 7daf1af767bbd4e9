package de.melvolin.cclib.io;

import de.melvolin.app.helpex.io.Prefs;

import java.io.File;

/**
 * Persistent application settings, kept in a file of the given name in the user's home folder.
 */
public class AppPrefs extends Prefs {

  public AppPrefs(String fileName) {
    super(System.getProperty("user.home") + File.separator + fileName);
  }
}
