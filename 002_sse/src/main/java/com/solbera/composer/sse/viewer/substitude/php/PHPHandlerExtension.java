/*
 * Loads and holds the process-wide list of extra PHP substitution handlers. On first use it reads
 * the HTMLElementSubstitudeContributions extension point and creates an instance of the class
 * named by each phpentry's handler attribute. ExtendablePHPHandler reads the resulting array on
 * every call. addHandler and removeHandler replace the array instead of editing it, so a caller
 * already looping over an earlier array keeps a stable snapshot.
 */
package com.solbera.composer.sse.viewer.substitude.php;

import com.solbera.composer.sse.viewer.substitude.IElementSubstitudeHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PHPHandlerExtension {

	private static PHPHandlerExtension INSTANCE = null;
	private IElementSubstitudeHandler[] handlers;

	public static PHPHandlerExtension getInstance() {
		// If construction throws, INSTANCE stays null and the next call retries the registry scan.
		if (INSTANCE == null)
			INSTANCE = new PHPHandlerExtension();
		return INSTANCE;
	}

	private PHPHandlerExtension() {
		List handlers = new ArrayList();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry
				.getExtensionPoint("com.solbera.composer.sse.HTMLElementSubstitudeContributions"); //$NON-NLS-1$
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];

			Bundle bundle = Platform
					.getBundle(extension.getContributor().getName());
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				String entryName = element.getName();
				if ("phpentry".equals(entryName)) {
					String handler = element.getAttribute("handler");
					try {
						// The class is loaded through the contributing bundle's class loader and
						// built with its no-argument constructor. Any failure is rethrown
						// unchecked, which aborts the whole scan.
						Class handlerClass = bundle.loadClass(handler);
						IElementSubstitudeHandler handlerObject = (IElementSubstitudeHandler) handlerClass
								.newInstance();
						handlers.add(handlerObject);
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					} catch (InstantiationException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}

		}

		this.handlers = (IElementSubstitudeHandler[]) handlers
				.toArray(new IElementSubstitudeHandler[handlers.size()]);
	}

	public void addHandler(IElementSubstitudeHandler h) {
		IElementSubstitudeHandler[] tmp = handlers;
		handlers = new IElementSubstitudeHandler[tmp.length + 1];
		System.arraycopy(tmp, 0, handlers, 0, tmp.length);
		handlers[handlers.length - 1] = h;
	}

	public void removeHandler(IElementSubstitudeHandler h) {
		if (handlers.length == 0)
			return;
		int index = -1;
		for (int i = 0; i < handlers.length; i++) {
			// Matches by identity, and only the first occurrence is removed; duplicates added
			// through addHandler stay.
			if (h == handlers[i]) {
				index = i;
				break;
			}
		}
		if (index == -1)
			return;

		// Remove last handler
		if (handlers.length == 1) {
			handlers = new IElementSubstitudeHandler[0];
			return;
		}

		IElementSubstitudeHandler[] tmp = handlers;
		handlers = new IElementSubstitudeHandler[tmp.length - 1];
		// Example: removing index 1 from [a, b, c] copies a, then copies c into slot 1, giving [a,
		// c].
		System.arraycopy(tmp, 0, handlers, 0, index);
		System.arraycopy(tmp, index + 1, handlers, index, tmp.length
				- index - 1);
	}

	IElementSubstitudeHandler[] getHandlers() {
		return handlers;
	}
}
