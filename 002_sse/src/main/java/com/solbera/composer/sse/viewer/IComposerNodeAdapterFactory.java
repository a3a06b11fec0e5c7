/*
 * Extends the SSE node adapter factory with methods for adding and removing listeners of any
 * object type.
 */
package com.solbera.composer.sse.viewer;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;

public interface IComposerNodeAdapterFactory extends INodeAdapterFactory {
  public void addListener(Object listener);
  public void removeListener(Object listener);
}
