/*
 * Supplies a relative-path handler for the file open in the active editor, creating a new handler
 * on every call.
 */
package com.solbera.ui.dialogs;

import com.solbera.core.util.IRelativePathHandler;
import com.solbera.core.util.PathUtil;
import com.solbera.core.util.WorkspaceRelativePathHandler;

import org.eclipse.core.resources.IFile;

public class PathHandlerProvider {
	public IRelativePathHandler getPathHandler() {
		IFile file = PathUtil.getFileInActiveEditor();
		return new WorkspaceRelativePathHandler(file);
	}

}
