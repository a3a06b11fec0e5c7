package com.solbera.composer.sse.viewer;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;

/**
 * The interface might be marker one to let Composer understand what
 * particular node (e.g. composite one) it is
 */
public interface IComposerNodeAdapter extends INodeAdapter {

}
