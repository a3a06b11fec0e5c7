/*
 * Builds a real workspace file holding PAGE, asks the SSE model manager for an editable model of
 * it, and checks the content type, the DOM shape, a node's offset and region text, and script
 * content. The finally block releases the model and deletes the project, so each run starts with
 * neither the model reference nor the file left over.
 */
package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * The SSE model of an .html file of the workspace, which the stand-in of WST's HTML plug-in
 * (stubs/org.eclipse.wst.html.core) builds with WST XML's loaders.
 */
public class HtmlModelTest {

	/**
	 * PAGE has no head, void elements (br, img) and a script whose body contains "a < b", so the
	 * checks can see that void elements get no children and that script text is not parsed as
	 * markup.
	 */
	private static final String PAGE = "<html><body><p>one<br>two</p><img src=\"a.png\"><p>three</p>" //$NON-NLS-1$
		+ "<script>if (a < b) {}</script></body></html>"; //$NON-NLS-1$

	@Test
	public void modelForEditOfAnHtmlFileHoldsThePageElements() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("HtmlModelTest"); //$NON-NLS-1$
		// IProject.create throws on an existing project, so it runs only when the project is
		// missing; open is needed either way before files can be created in it.
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile("page.html"); //$NON-NLS-1$
		IStructuredModel model = null;
		try {
			file.create(new ByteArrayInputStream(PAGE.getBytes(StandardCharsets.UTF_8)), true, null);
			// getModelForEdit takes a reference that must be balanced by releaseFromEdit in the
			// finally block.
			model = StructuredModelManager.getModelManager().getModelForEdit(file);
			assertEquals("org.eclipse.wst.html.core.htmlsource", model.getContentTypeIdentifier()); //$NON-NLS-1$
			// With no head in PAGE, the html element's first child is body.
			Node body = ((IDOMModel) model).getDocument().getDocumentElement().getFirstChild();
			assertEquals("p img p script", childNames(body)); //$NON-NLS-1$
			assertEquals("#text br #text", childNames(body.getFirstChild())); //$NON-NLS-1$
			IDOMNode br = (IDOMNode) body.getFirstChild().getChildNodes().item(1);
			// The br starts after "<html><body><p>one", which is 6 + 6 + 3 + 3 = 18 characters.
			assertEquals(PAGE.indexOf("<br>"), br.getStartOffset()); //$NON-NLS-1$
			assertEquals("<br>", br.getFirstStructuredDocumentRegion().getText()); //$NON-NLS-1$
			// Item 1 of body is the img; an empty string means it has no children.
			assertEquals("", childNames(body.getChildNodes().item(1))); //$NON-NLS-1$
			assertEquals("if (a < b) {}", body.getLastChild().getFirstChild().getNodeValue()); //$NON-NLS-1$
		} finally {
			// model stays null when file.create or getModelForEdit throws, and then there is
			// nothing to release.
			if (model != null)
				model.releaseFromEdit();
			// Deleting the project also removes page.html, so the next run's file.create finds no
			// existing file.
			project.delete(true, null);
		}
	}

	private static String childNames(Node node) {
		StringBuilder names = new StringBuilder();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// A space goes before every name but the first, so a node without children yields "".
			names.append(names.length() == 0 ? "" : " ").append(child.getNodeName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return names.toString();
	}
}
