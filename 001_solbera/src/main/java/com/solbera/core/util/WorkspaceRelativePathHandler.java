/*
 * Converts between resources and paths relative to a base folder through PathUtil. The constructor
 * replaces a file base with its parent once, so both directions use the same folder.
 */
package com.solbera.core.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class WorkspaceRelativePathHandler implements IRelativePathHandler {
	
	private IResource base;
	
	public WorkspaceRelativePathHandler(IResource base) {
		if (base instanceof IFile)
			base = base.getParent();
		this.base = base;
	}

	public String absoluteToRelative(IResource target) {
		return PathUtil.absoluteToWorkspaceRelative(base, target);
	}

	public IResource relativeToAbsolute(String path) {
		return PathUtil.workspaceRelativeToAbsolute(base, path);
	}

}
