package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Element;

import com.solbera.composer.sse.viewer.internal.attributes.AttributeChangeHandler;
import com.solbera.composer.sse.viewer.internal.attributes.AttributeChangeResult;

/**
 * What AttributeChangeHandler does to an element of the source model before a changed align or
 * colour of the design page is written to it: the style declarations and attributes that would
 * override the change go.
 */
public class AttributeChangeHandlerTest {

	/**
	 * An unmanaged XML model, not shared through the model manager, whose names keep the case
	 * written.
	 */
	private static Element element(String source) {
		IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager()
				.createUnManagedStructuredModelFor("org.eclipse.wst.xml.core.xmlsource"); //$NON-NLS-1$
		model.getStructuredDocument().set(source);
		return model.getDocument().getDocumentElement();
	}

	private static String changedAttribute(AttributeChangeResult result) {
		// Only the first element of the result is read: the attribute the handler changed on it.
		return ((AttributeChangeResult.ElementAttribute) result.getElements().get(0)).attribute;
	}

	@Test
	public void alignChangesRemoveTheOtherWayOfAligning() {
		// Changing align drops text-align from style and keeps the other declarations, written
		// with "; ". "color: red;text-align:center; width: 5px" becomes "color: red; width: 5px".
		Element div = element("<div align=\"left\" style=\"color: red;text-align:center; width: 5px\">x</div>"); //$NON-NLS-1$
		AttributeChangeResult result = AttributeChangeHandler.change(div, "align", "left", "right"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("style", changedAttribute(result)); //$NON-NLS-1$
		assertEquals("color: red; width: 5px", div.getAttribute("style")); //$NON-NLS-1$ //$NON-NLS-2$

		// The other way round: a style that brings text-align removes the align attribute.
		result = AttributeChangeHandler.change(div, "style", "color: red; width: 5px", "color: red; text-align: right"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("align", changedAttribute(result)); //$NON-NLS-1$
		assertFalse(div.hasAttribute("align")); //$NON-NLS-1$
	}

	@Test
	public void colourAttributeChangesRemoveTheStyleColoursOfTheirKind() {
		Element td = element("<td bgcolor=\"#ffffff\" style=\"background-color: #00f; width: 10px\">x</td>"); //$NON-NLS-1$
		// These give null: a word that is no colour name, four hex digits, a non-hex digit, and an
		// empty value.
		String[] notColours = { "nocolor", "#ff00", "#ggg", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < notColours.length; i++)
			assertNull(notColours[i], AttributeChangeHandler.change(td, "bgcolor", "#ffffff", notColours[i])); //$NON-NLS-1$ //$NON-NLS-2$

		// Three digits, upper-case six digits and a colour name with spaces around it all count as
		// colours.
		String[] colours = { "#f00", "#FF0000", " Navy " }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < colours.length; i++) {
			// Reset each round, since every accepted colour removes background-color.
			td.setAttribute("style", "background-color: #00f; width: 10px"); //$NON-NLS-1$ //$NON-NLS-2$
			AttributeChangeResult result = AttributeChangeHandler.change(td, "bgcolor", "#ffffff", colours[i]); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(colours[i], "style", changedAttribute(result)); //$NON-NLS-1$
			assertEquals(colours[i], "width: 10px", td.getAttribute("style")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	public void colourStyleChangesRemoveTheColourAttributeOfTheirKind() {
		Element td = element("<td bgcolor=\"#ffffff\" style=\"width: 10px\">x</td>"); //$NON-NLS-1$
		// A style colour that is no colour gives null and leaves bgcolor. The rgb() form counts as
		// a colour.
		assertNull(AttributeChangeHandler.change(td, "style", "width: 10px", "width: 10px; background-color: nocolor")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		AttributeChangeResult result = AttributeChangeHandler.change(td, "style", "width: 10px", //$NON-NLS-1$ //$NON-NLS-2$
				"width: 10px; background-color: rgb(0, 0, 255)"); //$NON-NLS-1$
		assertEquals("bgcolor", changedAttribute(result)); //$NON-NLS-1$
		assertFalse(td.hasAttribute("bgcolor")); //$NON-NLS-1$
	}
}
