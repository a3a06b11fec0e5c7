/*
 * Extends the structured-text undo manager with a nesting counter for recordings and a group mode
 * in which the outermost recording stays open until endGroupRecording closes every pending level.
 * Undo and redo first close any group and reset the counter, then delegate to the superclass,
 * notifying registered listeners before and after.
 */
package com.solbera.composer.sse.viewer;

import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;
import org.eclipse.wst.sse.core.internal.undo.StructuredTextUndoManager;

public class DOMViewerUndoManager extends StructuredTextUndoManager {
	private boolean fGroupRecording= false;
	/**
	 * Depth of recordings opened through the label/description beginRecording and not yet closed
	 * here.
	 */
	private int fInnerRecordingCount = 0;
	
	public void beginRecording(Object requester, String label, String description) {
		fInnerRecordingCount++;
		super.beginRecording(requester, label, description);
	}
	
	public void endRecording(Object requester, int cursorPosition, int selectionLength) {
		// Unmatched end calls are ignored and never reach the superclass.
		if (fInnerRecordingCount <= 0) return;
		// while a group recording is active, the outermost recording stays open
		if (fGroupRecording && fInnerRecordingCount == 1) return;
		fInnerRecordingCount--;
		super.endRecording(requester, cursorPosition, selectionLength);
	}
	
	public boolean isGroupRecording() {
		return fGroupRecording;
	}
	
	public void beginGroupRecording(Object requester, int cursorPosition, int selectionLength) {
		if (fGroupRecording) return;
		fGroupRecording = true;
		beginRecording(requester, cursorPosition, selectionLength);
	}
	public void beginGroupRecording(Object requester, String label, String description) {
		if (fGroupRecording) return;
		fGroupRecording = true;
		beginRecording(requester, label, description);
	}
	public void endGroupRecording(Object requester, int cursorPosition, int selectionLength) {
		if (!fGroupRecording) return;
		// The flag must be cleared before the loop, or the group guard in endRecording would hold
		// the count at 1 and the loop would never finish.
		fGroupRecording = false;
		while (fInnerRecordingCount > 0) endRecording(requester, cursorPosition, selectionLength);
	}
	
	public void endGroupRecording(Object requester) {
		if (!fGroupRecording) return;
		fGroupRecording = false;
		while (fInnerRecordingCount > 0) endRecording(requester);
	}
	
	/**
	 * Replaced with a new array on every add or remove, so an undo or redo already iterating over
	 * the old array is unaffected.
	 */
	private IUndoListener[] undoListeners = new IUndoListener[0];

	public void undo(IDocumentSelectionMediator requester) {
		for (int i = 0; i < undoListeners.length; i++)
			undoListeners[i].beforeUndo();
		try {
			endGroupRecording(requester);
			// Forgets any non-group recordings still counted as open, so counting restarts from
			// zero.
			fInnerRecordingCount = 0;
			
			super.undo(requester);
		} finally {
			for (int i = 0; i < undoListeners.length; i++)
				undoListeners[i].afterUndo();
		}
	}
	
	public void redo(IDocumentSelectionMediator requester) {
		for (int i = 0; i < undoListeners.length; i++)
			undoListeners[i].beforeRedo();
		try {
			endGroupRecording(requester);
			fInnerRecordingCount = 0;
			
			super.redo(requester);
		} finally {
			for (int i = 0; i < undoListeners.length; i++)
				undoListeners[i].afterRedo();
		}
	}
	
	public void addUndoListener(IUndoListener listener) {
		IUndoListener[] newListeners = new IUndoListener[undoListeners.length + 1];
		System.arraycopy(undoListeners, 0, newListeners, 0, undoListeners.length);
		undoListeners = newListeners;
		// There is no duplicate or null check, so a listener added twice is notified twice.
		undoListeners[undoListeners.length - 1] = listener;
	}
	
	public void removeUndoListener(IUndoListener listener) {
		if (undoListeners.length == 0)
			return;
		int index = -1;
		// Matches by identity and removes only the first occurrence.
		for (int i = 0; i < undoListeners.length; i++)
			if (listener == undoListeners[i]) {
				index = i;
				break;
			}
		if (index == -1)
			return;
		if (undoListeners.length == 1) {
			undoListeners = new IUndoListener[0];
			return;
		}
		IUndoListener[] newListeners = new IUndoListener[undoListeners.length - 1];
		System.arraycopy(undoListeners, 0, newListeners, 0, index);
		System.arraycopy(undoListeners, index + 1, newListeners, index, undoListeners.length - index - 1);
		undoListeners = newListeners;
	}
}
