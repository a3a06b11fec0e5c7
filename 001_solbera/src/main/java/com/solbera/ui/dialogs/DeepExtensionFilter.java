/*
 * Extends the extension filter to containers: a folder is kept only if some file at any depth
 * below it passes the test, which is matching a pattern or, when inverted, matching none. Projects
 * are always kept and files are tested directly. Results for containers are cached in cachedTrue
 * and cachedFalse for the life of the filter and are never cleared. One shared Visitor gathers the
 * direct children of each container for checkRecursive.
 */
package com.solbera.ui.dialogs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class DeepExtensionFilter extends ExtensionFilter {

	private Set cachedFalse = new HashSet();
	private Set cachedTrue = new HashSet();
	private Visitor visitor = new Visitor();
	private final boolean invert;
	
	public DeepExtensionFilter(String[] patterns) {
        this(patterns, false);
	}
	
	public DeepExtensionFilter(String[] patterns, boolean invert) {
		super(patterns);
		this.invert = invert;
	}
	
	/**
	 * If scanning throws CoreException, the stack trace is printed and the resource stays visible.
	 */
	protected boolean checkResource(IResource resource) {
		try {
			return checkRecursive(resource);
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private boolean checkRecursive(IResource resource) throws CoreException {
		if(resource instanceof IProject) return true;
		if(resource instanceof IFile) {
			return checkFile((IFile)resource);
		}
		if(cachedTrue.contains(resource))
			return true;
		else if(cachedFalse.contains(resource)) 
			return false;
		// The visitor returns true only for the resource itself, so accept reports its direct
		// children once each and goes no deeper.
		visitor.reset();
		resource.accept(visitor);
		boolean found = false;
		for(Iterator iter = visitor.getFiles().iterator(); iter.hasNext();) {
			IFile file = (IFile)iter.next();
			if(checkFile(file)) {
				found = true;
				break;
			}
		}
		// Direct files are checked first; subfolders are searched, depth first, only when no file
		// matched, and the search stops at the first match.
		if(!found)
			for(Iterator iter = visitor.extractContainers().iterator(); iter.hasNext();) {
				IContainer container = (IContainer)iter.next();
				if(checkRecursive(container)) {
					found = true;
					break;
				}
			}			
		if(found)
			cachedTrue.add(resource);
		else
			cachedFalse.add(resource);
		return found;
	}
	
	private boolean checkFile(IFile file) {
		// With invert, a file passes when its extension matches no pattern, e.g. patterns {"html"}
		// let "a.css" pass and reject "a.html".
		if(invert) return !checkFileAgainstPatterns(file);
		else
			return checkFileAgainstPatterns(file);
	}
	
	private boolean checkFileAgainstPatterns(IFile file) {
		// A file with no extension gets null here, and equalsIgnoreCase(null) is false, so it
		// never matches.
		String ext = file.getFileExtension();
		for (int i=0;i<patterns.length;i++)
			if (patterns[i].equalsIgnoreCase(ext))
				return true;
		return false;
	}

	private final class Visitor implements IResourceVisitor {

		private ArrayList files;
		private ArrayList containers;
		/**
		 * True until the root resource has been visited, so the root is not added to either list.
		 */
		private boolean firstVisit;
		
		public void reset() {
			if(files == null)
				files = new ArrayList();
			else
				files.clear();
			if(containers == null)
				containers = new ArrayList();
			else
				containers.clear();
			firstVisit = true;
		}
		
		public ArrayList getFiles() {
			return files;
		}
		
		public ArrayList extractContainers() {
			ArrayList res = containers;
			containers = null;
			return res;
		}
		
		public boolean visit(IResource resource) throws CoreException {
			if(firstVisit) {
				firstVisit = false;
				return true;
			}
			else {
				if(resource instanceof IFile)
					files.add(resource);
				else
					containers.add(resource);
				return false;
			}
		}
	
	}

}
