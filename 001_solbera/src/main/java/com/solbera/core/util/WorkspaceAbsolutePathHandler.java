/*
 * Converts a resource to its full workspace path string, such as "/proj/dir/a.html", and resolves
 * that string back through the workspace root, with no base resource.
 */
package com.solbera.core.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class WorkspaceAbsolutePathHandler implements IRelativePathHandler {

	public String absoluteToRelative(IResource target) {
		return target.getFullPath().toString();
	}

	public IResource relativeToAbsolute(String path) {
		return ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path));
	}

}
