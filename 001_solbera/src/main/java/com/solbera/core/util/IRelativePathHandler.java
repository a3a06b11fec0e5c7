package com.solbera.core.util;

import org.eclipse.core.resources.IResource;

/**
 * Two-way mapping between workspace resources and path strings.
 */
public interface IRelativePathHandler {

	/**
	 * Converts the provided resource to a relative path
	 * 
	 * @param target resource to convert
	 * @return relative path
	 */
	String absoluteToRelative(IResource target);

	/**
	 * Converts a relative path to a resource
	 * 
	 * @param path relative path
	 * @return resulting resource
	 */
	IResource relativeToAbsolute(String path);

}
