package com.solbera.composer.sse.viewer.internal;

import com.solbera.composer.sse.viewer.IComposerNodeAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

/**
 * Adapts the nodes of a source model to IComposerNodeAdapter, so that the listeners of this
 * factory (a DOMViewer) hear the changes of every node adapted. Register it with the model's
 * factory registry and adapt the nodes with INodeNotifier.getAdapterFor(IComposerNodeAdapter.class)
 * or adapt(node).
 */
public class ComposerNodeAdapterFactory extends AbstractAdapterFactory implements IComposerNodeAdapterFactory {

	private final List listeners = new ArrayList();

	/** one adapter serves every node: it holds nothing of the node */
	private ComposerNodeAdapter adapter;

	public ComposerNodeAdapterFactory() {
		// true makes adapt register each adapter it creates on the node, so that the node notifies
		// it.
		super(ComposerNodeAdapter.ADAPTER_KEY, true);
	}

	/**
	 * Synchronized so that concurrent adapt calls build only one shared adapter.
	 */
	protected synchronized INodeAdapter createAdapter(INodeNotifier target) {
		if (adapter == null)
			adapter = new ComposerNodeAdapter(this);
		return adapter;
	}

	public synchronized void addListener(Object listener) {
		// Adding a listener twice keeps a single entry, so it is notified once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * @return a copy of the listeners, so that they may come and go while they are notified
	 */
	public synchronized Collection getListeners() {
		return new ArrayList(listeners);
	}
}
