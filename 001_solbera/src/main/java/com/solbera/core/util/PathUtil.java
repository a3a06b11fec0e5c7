package com.solbera.core.util;

import com.solbera.ui.util.ViewManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.osgi.framework.Bundle;

/**
 * Static helpers that convert between workspace resources, file-system locations and relative path
 * strings. Relative strings built here always use "/" as the separator.
 */
public class PathUtil {

	private static final boolean DEBUG = false;
	
	/**
	 * Converts <code>path</code> to be relative to <code>relativeTo</code> path. 
	 * @param path - absolute path to resource
	 * @param relativeTo - path to anchor
	 * @return - relative path string, or null if it can't be computed
	 */
	public static String convertToRelative(IPath path, IPath relativeTo){
		String result = null;
		
		// Only an absolute path on the same device as the anchor, where both devices are null or
		// equal, gets a result. Otherwise null is returned.
		if (path.isAbsolute() && relativeTo != null && (relativeTo.getDevice() == null ? path.getDevice() == null : relativeTo.getDevice().equals(path.getDevice()))) {
			int matchingCount = relativeTo.matchingFirstSegments(path);
			// if relativeTo is a prefix of path we need to go upper by 1 segment
			if(matchingCount == relativeTo.segmentCount()){
				// Example: anchor /a/b and path /a/b/c give "b/c", which is relative to /a.
				matchingCount--;
			}
			result = "";
			// The anchor's last segment counts as a file, not a folder, so this adds one fewer
			// "../" than it has unmatched segments. Example: anchor /a/b/c.html and path
			// /a/d/e.png share 1 segment, which gives "../d/e.png".
			for (int i = matchingCount; i < relativeTo.segmentCount()-1; i++) {
				result += "../";
			}			

			for (int i=matchingCount;i<path.segmentCount();i++) {
				result += path.segment(i);
				if(i < path.segmentCount()-1)
					result += "/";
			}
		}
		
		return result;
	}	
	
	/**
	 * Resolves workspace resource by <code>path</code>, relative to the folder containing <code>relativeTo</code>. 
	 * @param path - resource path
	 * @param relativeTo - anchor file
	 * @return - resource or null
	 */
	public static IResource getWorkspaceResourceByRelativePath(String path, IFile relativeTo) {
		return getWorkspaceResourceByRelativePath(path, relativeTo.getLocation());
	}
	
	/**
	 * Resolves workspace resource by <code>path</code>, relative to the folder containing <code>relativeTo</code>. 
	 * @param path - resource path
	 * @param relativeTo - anchor file location, or null if <code>path</code> is workspace-relative
	 * @return - resource or null
	 */
	public static IResource getWorkspaceResourceByRelativePath(String path, IPath relativeTo) {

		IWorkspaceRoot workspaceRoot =  ResourcesPlugin.getWorkspace().getRoot();
		
		// The path is joined to the anchor's folder and made relative to the root location.
		// Because the root is a prefix, the result starts with the root's own name, which is then
		// dropped. Example: root /ws, anchor /ws/p/a.html and path img/x.png give
		// "ws/p/img/x.png", then p/img/x.png.
		IPath finalLocation = 
			relativeTo == null ? new Path(path) :
				new Path(convertToRelative(relativeTo.removeLastSegments(1).append(path), workspaceRoot.getLocation())).removeFirstSegments(1);	

		// findMember returns null when nothing exists at that path.
		return workspaceRoot.findMember(finalLocation);		
	}
	
	/**
	 * Resolves workspace resource by <code>path</code>.
	 * @param path - resource path
	 * @return - resource or null
	 */
	public static IResource getWorkspaceResourceByPath(IPath path) {
		return ResourcesPlugin.getWorkspace().getRoot().findMember(path);		
	}

	/**
	 * Return IFile if the currently active editor has an IFileEditorInput;
	 * otherwise null
	 */
	public static IFile getFileInActiveEditor() {
		IEditorPart part = ViewManager.getActiveEditor();
		IEditorInput input = part.getEditorInput();
		if (input instanceof IFileEditorInput) {
      		return ((IFileEditorInput)input).getFile();
		}
		return null;
	}

	public static IPath getPathInActiveEditor(){
		IFile file = getFileInActiveEditor();
		if(file != null)
			return file.getLocation();

		return null;
	}

	/**
	 * Builds a path from base's folder to target; a file base is replaced by its parent. The same
	 * container gives ".".
	 */
	public static String absoluteToWorkspaceRelative(IResource base, IResource target) {
		if (base instanceof IFile)
			base = base.getParent();
		
		if (base.equals(target))
			return ".";
			
		IPath baseRP = base.getProjectRelativePath();
		IPath targetRP = target.getProjectRelativePath();
		StringBuffer result = new StringBuffer();
		
		if (base.getProject().equals(target.getProject())) {
			int matchingCount = baseRP.matchingFirstSegments(targetRP);
			
			// Adds one "../" for each base segment that target does not share. Example: base p/a/b
			// and target p/a/c/x.png give "../c/x.png".
			for (int i= matchingCount; i<baseRP.segmentCount(); i++)
				result.append("../");
			
			for (int i=matchingCount; i<targetRP.segmentCount(); i++) {
				result.append(targetRP.segment(i));
				result.append("/");
			}
			// Drops the trailing "/". A target one folder above base gives "..".
			result.deleteCharAt(result.length() - 1);
		}
		else {
			// Climbs out of base's segments and the project itself, then goes down by project
			// name. Example: folder p/a and target q/x.png give "../../q/x.png".
			int componentsIncludingProject = baseRP.segmentCount() + 1;

			for (int i = 0; i <componentsIncludingProject; i++)
				result.append("../");
			
			result.append(target.getProject().getName());
			result.append("/");
			result.append(target.getProjectRelativePath());
		}
		
		return result.toString();
	}

	/**
	 * Walks the segments from base's folder. ".." goes to the parent, "." is skipped, and a name
	 * at the workspace root selects a project. Climbing above the root gives null.
	 */
	public static IResource workspaceRelativeToAbsolute(IResource base, String path) {
		if (base instanceof IFile)
			base = base.getParent();

		IPath relPath = new Path(path);
		Object o = base;
		for (int i = 0; i < relPath.segmentCount(); i++) {
			if (o == null)
				return null;
				
			String seg = relPath.segment(i);
			if (seg.equals("..")) {
				if (o instanceof IWorkspaceRoot)
					return null;
				o = ((IResource) o).getParent();
			}
			else if (seg.equals(".")) {
				continue;
			}
			else {
				if (o instanceof IWorkspaceRoot) {
					if (seg.equals("PRODUCT_PLUGIN")) {
						Bundle definingBundle = Platform.getProduct().getDefiningBundle();
						StringBuffer buf = new StringBuffer();
						for (int k = i + 1; k < relPath.segmentCount(); k++) {
							buf.append("/");
							buf.append(relPath.segment(k));
						}
						definingBundle.getResource(buf.toString());
						ResourcesPlugin.getWorkspace().getRoot();
						// product plugin resources are not workspace resources
						return null;
					}
					IWorkspaceRoot root = (IWorkspaceRoot) o;
					o = root.getProject(seg);
				}
				else if (o instanceof IFolder) {
					IFolder folder = (IFolder) o;
					// An existing file is returned at once, even in the middle of the path, and
					// any later segments are ignored. A last segment that names nothing gives a
					// handle to a file that may not exist.
					IFile file = folder.getFile(seg);
					IFolder subfolder = folder.getFolder(seg);

					// if file exists return it
					if (file.exists())
						return file;
					
					// if no such subfolder and it is last element then return file
					if (!subfolder.exists() && i == relPath.segmentCount() - 1)
						return file;

					// otherwise walk to subfolder
					o = subfolder;
				}
				else if (o instanceof IProject) {
					IProject project = (IProject) o;
					IFile file = project.getFile(seg);
					IFolder subfolder = project.getFolder(seg);

					// if file exists return it
					if (file.exists())
						return file;
					
					// if no such subfolder and it is last element then return file
					if (!subfolder.exists() && i == relPath.segmentCount() - 1)
						return file;

					// otherwise walk to subfolder
					o = subfolder;
				}
				else {
					return null;
				}
			}
		}
		// An empty path, or one ending in ".." or ".", returns a container, which may be base
		// itself.
		return (IResource) o;
	}
	
	/**
	 * 
	 * @param base
	 * @param path
	 * @return resource, java.net.URL or null if not found
	 */
	public static Object workspaceRelativeToAbsoluteEx(IResource base, String path) {
		// Same walk as workspaceRelativeToAbsolute, except that product plugin paths can give a
		// java.net.URL.
		if (base instanceof IFile)
			base = base.getParent();

		IPath relPath = new Path(path);
		Object o = base;
		for (int i = 0; i < relPath.segmentCount(); i++) {
			if (o == null)
				return null;
				
			String seg = relPath.segment(i);
			if (seg.equals("..")) {
				if (o instanceof IWorkspaceRoot)
					return null;
				o = ((IResource) o).getParent();
			}
			else if (seg.equals(".")) {
				continue;
			}
			else {
				if (o instanceof IWorkspaceRoot) {
					// At the workspace root, PRODUCT_PLUGIN switches to the product's defining
					// bundle. The remaining segments form the bundle path, e.g.
					// PRODUCT_PLUGIN/icons/a.png gives "/icons/a.png". Bundle.getResource returns
					// null if it is absent.
					if (seg.equals("PRODUCT_PLUGIN")) {
						Bundle definingBundle = Platform.getProduct().getDefiningBundle();
						StringBuffer buf = new StringBuffer();
						for (int k = i + 1; k < relPath.segmentCount(); k++) {
							buf.append("/");
							buf.append(relPath.segment(k));
						}
						return definingBundle.getResource(buf.toString());
					}
					IWorkspaceRoot root = (IWorkspaceRoot) o;
					o = root.getProject(seg);
				}
				else if (o instanceof IFolder) {
					IFolder folder = (IFolder) o;
					IFile file = folder.getFile(seg);
					IFolder subfolder = folder.getFolder(seg);

					// if file exists return it
					if (file.exists())
						return file;
					
					// if no such subfolder and it is last element then return file
					if (!subfolder.exists() && i == relPath.segmentCount() - 1)
						return file;

					// otherwise walk to subfolder
					o = subfolder;
				}
				else if (o instanceof IProject) {
					IProject project = (IProject) o;
					IFile file = project.getFile(seg);
					IFolder subfolder = project.getFolder(seg);

					// if file exists return it
					if (file.exists())
						return file;
					
					// if no such subfolder and it is last element then return file
					if (!subfolder.exists() && i == relPath.segmentCount() - 1)
						return file;

					// otherwise walk to subfolder
					o = subfolder;
				}
				else {
					return null;
				}
			}
		}
		return o;
	}
	
	/**
	 * Works like absoluteToWorkspaceRelative but on file-system locations, so it can cross
	 * projects stored anywhere. A different device gives the absolute target location instead.
	 */
	public static String absoluteToFileSystemRelative(IResource base, IResource target) {
		if (base instanceof IFile)
			base = base.getParent();
		
		if (base.equals(target))
			return ".";
			
		IPath baseLocation = base.getLocation();
		IPath targetLocation = target.getLocation();
		String baseDevice = baseLocation.getDevice();
		if (baseDevice == null ? targetLocation.getDevice() != null : !baseDevice.equals(targetLocation.getDevice())) {
			return targetLocation.toString();
		}
		StringBuffer result = new StringBuffer();
		
		int matchingCount = baseLocation.matchingFirstSegments(targetLocation);
		
		for (int i= matchingCount; i<baseLocation.segmentCount(); i++)
			result.append("../");
		
		for (int i=matchingCount; i<targetLocation.segmentCount(); i++) {
			result.append(targetLocation.segment(i));
			result.append("/");
		}
		result.deleteCharAt(result.length() - 1);
		
		return result.toString();
	}
	
	/**
	 * A relative path is resolved against the location of base's folder. The result is null when
	 * that location maps to no workspace file.
	 */
	public static IResource fileSystemRelativeToAbsolute(IResource base, String path) {
		if (base instanceof IFile)
			base = base.getParent();
			
		Path relPath = new Path(path);
		if (!relPath.isAbsolute()) {
			String basePath = base.getLocation().toString();
			relPath = new Path(basePath + "/" + path);
		}
		
		return base.getWorkspace().getRoot().getFileForLocation(relPath);
	}
	
}
