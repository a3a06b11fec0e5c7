package com.solbera.tests.sse;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.solbera.composer.sse.viewer.IComposerNodeAdapter;
import com.solbera.composer.sse.viewer.IDOMViewer;
import com.solbera.composer.sse.viewer.internal.ComposerNodeAdapterFactory;

/**
 * A viewer added as listener of the factory hears the changes of the source model's nodes the
 * factory adapted, until it is removed.
 */
public class ComposerNodeAdapterFactoryTest {

	@Test
	public void listenersHearTheChangesOfAdaptedNodes() {
		IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager()
				.createUnManagedStructuredModelFor("org.eclipse.wst.xml.core.xmlsource"); //$NON-NLS-1$
		ComposerNodeAdapterFactory factory = new ComposerNodeAdapterFactory();
		// The factory is registered before the source is set, so the parsed nodes can be adapted
		// by it.
		model.getFactoryRegistry().addFactory(factory);
		model.getStructuredDocument().set("<body><p>x</p></body>"); //$NON-NLS-1$
		Element body = model.getDocument().getDocumentElement();
		((INodeNotifier) body).getAdapterFor(IComposerNodeAdapter.class);

		final List heard = new ArrayList();
		IDOMViewer viewer = new IDOMViewer() {
			public boolean getDisableNotifications() {
				return false;
			}

			public void notifyChanged(Node node, int eventType, Object oldValue, Object newValue, Object changedFeature) {
				heard.add("changed " + node.getNodeName()); //$NON-NLS-1$
			}

			public void notifyInserted(Node node) {
				heard.add("inserted " + node.getNodeName()); //$NON-NLS-1$
			}

			public void notifyRemoved(Node node) {
				heard.add("removed " + node.getNodeName()); //$NON-NLS-1$
			}
		};
		factory.addListener(viewer);
		body.setAttribute("class", "page"); //$NON-NLS-1$ //$NON-NLS-2$
		Node div = body.appendChild(model.getDocument().createElement("div")); //$NON-NLS-1$
		body.removeChild(div);
		factory.removeListener(viewer);
		// Heard no more once the listener is removed, so the list ends with the removal's "changed
		// body".
		body.removeAttribute("class"); //$NON-NLS-1$
		// the model tells a structure change of the parent after each insertion or removal
		assertEquals("[changed body, inserted div, changed body, removed div, changed body]", heard.toString()); //$NON-NLS-1$
	}
}
