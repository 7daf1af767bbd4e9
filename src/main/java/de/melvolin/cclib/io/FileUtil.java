package de.melvolin.cclib.io;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {

  /**
   * Copies src to dst. Returns 0 after a copy and -2, without copying, when dst already exists.
   */
  public int copyFile(File src, File dst) throws IOException {
    if (dst.exists()) {
      return -2;
    }
    Files.copy(src.toPath(), dst.toPath());
    return 0;
  }

  /**
   * Resolves a relative path against a folder URL, so "../x/y.gif" against "file:/a/b/c" gives
   * "file:/a/b/x/y.gif".
   */
  public String resolveRelativePath(String baseUrl, String relative) throws IOException {
    String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    return new URL(new URL(base), relative).toString();
  }
}
