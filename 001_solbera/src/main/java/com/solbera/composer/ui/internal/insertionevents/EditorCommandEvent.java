/*
 * Wraps one EditorCommand in an ExtendedInsertionEvent; the public field holds the command exactly
 * as passed in.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;
import com.solbera.swt.composer.EditorCommand;

public class EditorCommandEvent extends ExtendedInsertionEvent
{

	public EditorCommand command;

	public EditorCommandEvent(EditorCommand command)
	{
		this.command = command;
	}

}
