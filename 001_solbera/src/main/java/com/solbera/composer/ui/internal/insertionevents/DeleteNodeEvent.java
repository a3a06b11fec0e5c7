/*
 * Insertion event that holds no data; its type alone marks a delete request.
 */
package com.solbera.composer.ui.internal.insertionevents;

import com.solbera.composer.ui.ExtendedInsertionEvent;

public class DeleteNodeEvent extends ExtendedInsertionEvent
{

	public DeleteNodeEvent()
	{
	}

}
