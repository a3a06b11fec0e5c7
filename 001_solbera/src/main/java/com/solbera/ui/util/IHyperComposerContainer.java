/*
 * Exposed by an editor through getAdapter, so ViewManager can reach its HyperComposer, file and
 * DOM document.
 */
package com.solbera.ui.util;

import com.solbera.swt.composer.HyperComposer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Document;

public interface IHyperComposerContainer extends IAdaptable {

	HyperComposer getHyperComposer();

	IFile getFile();

	void adjustSelectionBeforePasteHTML(String ignoreTag);

	void refreshWidgetSelection();

	Document getDOMDocument();

	boolean isInVisualEditingMode();

}
