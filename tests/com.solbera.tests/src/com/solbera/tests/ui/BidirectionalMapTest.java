package com.solbera.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.solbera.ui.util.BidirectionalMap;

/**
 * The source node to composer node map of DOMViewer: answers both ways, and null values stay out
 * of the inverse.
 */
public class BidirectionalMapTest {

	@Test
	public void answersBothWaysAndForgetsReplacedOrRemovedPairs() {
		BidirectionalMap map = new BidirectionalMap();
		map.put("source", "composer"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("composer", map.get("source")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("source", map.inverseGet("composer")); //$NON-NLS-1$ //$NON-NLS-2$

		// put returns the replaced value, and that value leaves the inverse.
		assertEquals("composer", map.put("source", "copy")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(map.inverseGet("composer")); //$NON-NLS-1$
		// Putting a value already held under another key removes that other pair.
		map.put("other", "copy"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(map.get("source")); //$NON-NLS-1$
		assertEquals("other", map.inverseGet("copy")); //$NON-NLS-1$ //$NON-NLS-2$

		// remove returns the value and clears both directions.
		assertEquals("copy", map.remove("other")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(map.get("other")); //$NON-NLS-1$
		assertNull(map.inverseGet("copy")); //$NON-NLS-1$
	}

	@Test
	public void keepsNullValuesOutOfTheInverse() {
		BidirectionalMap map = new BidirectionalMap();
		// A null value is stored, but null never enters the inverse.
		map.put("empty text", null); //$NON-NLS-1$
		map.put("source", "composer"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(map.get("empty text")); //$NON-NLS-1$
		assertNull(map.inverseGet(null));
		// Removing a key whose value is null returns null.
		assertNull(map.remove("empty text")); //$NON-NLS-1$
		assertEquals("source", map.inverseGet("composer")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
