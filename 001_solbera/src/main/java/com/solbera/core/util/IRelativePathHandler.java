package com.solbera.core.util;

import org.eclipse.core.resources.IResource;

public interface IRelativePathHandler {

	/**
	 * Converts the provided resource to a relative path
	 * 
	 * @param relativeTo resource to convert
	 * @return relative path
	 */
	String absoluteToRelative(IResource relativeTo);

	/**
	 * Converts a relative path to a resource
	 * 
	 * @param relativeFrom relative path
	 * @return resulting resource
	 */
	IResource relativeToAbsolute(String relativeFrom);

}
