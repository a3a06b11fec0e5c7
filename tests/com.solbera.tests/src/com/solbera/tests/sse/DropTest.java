package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import com.solbera.composer.sse.viewer.HTMLVisualEditor;
import com.solbera.composer.sse.viewer.dnd.DNDParticipantManager;
import com.solbera.composer.sse.viewer.dnd.IDNDParticipant;

/**
 * An image file dropped into the design page (an img of its file URL): HTMLDNDHelper makes its
 * path relative to the page, and a participant registered with DNDParticipantManager processes
 * the dropped node.
 */
public class DropTest {

	/**
	 * Each entry pairs the node's name with the location of the page's model.
	 */
	private final List processed = new ArrayList();

	private final IDNDParticipant participant = new IDNDParticipant() {
		public void process(Node node, Document document) {
			processed.add(node.getNodeName() + " " + ((IDOMDocument) document).getModel().getBaseLocation()); //$NON-NLS-1$
		}
	};

	@After
	public void closeEditors() {
		// Removed so the participant does not process drops of later tests.
		DNDParticipantManager.getInstance().removeParticipant(participant);
		Pages.closeAll();
	}

	@Test
	public void droppedImageGetsAPathRelativeToThePageAndParticipantsProcessIt() throws Exception {
		IFile image = folder("images").getFile("drop.png"); //$NON-NLS-1$ //$NON-NLS-2$
		// The content is of no matter; an empty file is made only once.
		if (!image.exists())
			image.create(new ByteArrayInputStream(new byte[0]), true, null);
		folder("site"); //$NON-NLS-1$
		IFile file = Pages.create("site/drop.html", "<html><body><p>text</p></body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		final HTMLVisualEditor editor = Pages.open(file);
		DNDParticipantManager.getInstance().addParticipant(participant);

		// the caret after the text; the composer pastes a dropped image file where it falls
		Text text = (Text) Pages.body(editor).getFirstChild().getFirstChild();
		Pages.select(editor, text, 4, text, 4);
		// An absolute file URL. The page sits in site and the image in images, so the source must
		// get "../images/drop.png".
		editor.getHyperComposer().getTransactionManager().pasteHTML("<img src=\"file://" + image.getLocation() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$

		// Waits for both the img in the source and the participant's call.
		Pages.waitFor(new Pages.Condition() {
			public boolean holds() {
				return Pages.source(editor).get().toLowerCase().contains("<img") && !processed.isEmpty(); //$NON-NLS-1$
			}
		});
		String source = Pages.source(editor).get();
		// Case-insensitive, since the tag's case in the source may vary; the img must follow
		// "text" at once.
		assertTrue(source, source.matches("(?i).*<p>text<img [^>]*src=\"../images/drop.png\"[^>]*>.*")); //$NON-NLS-1$
		// The participant ran once, with IMG and the page's workspace path.
		assertEquals("[IMG " + file.getFullPath() + "]", processed.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IFolder folder(String name) throws CoreException {
		IFolder folder = Pages.project().getFolder(name);
		if (!folder.exists())
			folder.create(true, true, null);
		return folder;
	}
}
