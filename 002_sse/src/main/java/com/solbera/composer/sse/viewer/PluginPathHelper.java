package com.solbera.composer.sse.viewer;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class PluginPathHelper {

  /**
   * Returns the URL prefix of the plugin's location.
   */
  public static String getPluginPath(Plugin plugin) {
    return getPluginPath(plugin.getBundle());
  }
  
  /**
   * Returns a "file://" URL for a directory bundle, or a "jar:file://...!"
   * prefix for a jar bundle.
   */
  public static String getPluginPath(Bundle bundle) {
    File bundleFile;
    try {
      bundleFile = FileLocator.getBundleFile(bundle);
    } catch (IOException e) {
      // An unlocatable bundle file becomes an unchecked exception wrapping the IOException.
      throw new IllegalStateException(e);
    }
    String bundleFilePath = bundleFile.getAbsolutePath().replace('\\', '/');
    
    if (bundleFile.isDirectory()) {
      return "file://" + bundleFilePath;
    }
    else {
      return "jar:file://" + bundleFilePath + "!";
    }
  }

}
