/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer;

/**
 * An editing command of the composer: the only instances are the <code>CMD_*</code>
 * constants of {@link HyperComposer}, compared by identity.
 */
public final class EditorCommand {

	private final String name;

	EditorCommand(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
