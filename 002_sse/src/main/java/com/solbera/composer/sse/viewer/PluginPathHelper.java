package com.solbera.composer.sse.viewer;

import java.io.File;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.framework.internal.core.AbstractBundle;

public class PluginPathHelper {

  /**
   * Returns the URL prefix of the plugin's location.
   */
  public static String getPluginPath(Plugin plugin) {
    AbstractBundle bundle = (AbstractBundle)plugin.getBundle();
    return getPluginPath(bundle);
  }
  
  /**
   * Returns a "file://" URL for a directory bundle, or a "jar:file://...!"
   * prefix for a jar bundle.
   */
  public static String getPluginPath(AbstractBundle bundle) {
    BaseData data = (BaseData)bundle.getBundleData();
    File bundleFile = data.getBundleFile().getBaseFile();
    String bundleFilePath = bundleFile.getAbsolutePath().replace('\\', '/');
    
    if (bundleFile.isDirectory()) {
      return "file://" + bundleFilePath;
    }
    else {
      return "jar:file://" + bundleFilePath + "!";
    }
  }

}
