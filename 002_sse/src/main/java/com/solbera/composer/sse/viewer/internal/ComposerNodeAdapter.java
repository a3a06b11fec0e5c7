/*
 * Node adapter that relays change notifications from SSE nodes to the listeners held by its
 * factory, turning each event kind into the matching IDOMViewer callback. Notifiers that are not
 * DOM nodes are ignored, and listeners that are not IDOMViewer or have notifications disabled are
 * skipped. Added or removed child nodes become notifyInserted or notifyRemoved, while attribute
 * additions and removals, plain changes, structure changes and content changes become
 * notifyChanged.
 */
package com.solbera.composer.sse.viewer.internal;

import com.solbera.composer.sse.viewer.IComposerNodeAdapter;
import com.solbera.composer.sse.viewer.IDOMViewer;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

public class ComposerNodeAdapter implements IComposerNodeAdapter {

    /**
     * Key matched by isAdapterForType, so this adapter answers lookups for the
     * IComposerNodeAdapter type.
     */
    static final Class ADAPTER_KEY = IComposerNodeAdapter.class;
    private static final boolean DEBUG = false;

    /**
     * True only when the platform debug option is set and equals "true" ignoring case.
     */
    private static boolean getDebugValue() {
        String value = Platform.getDebugOption("com.solbera.web.html.wysiwyg/debug/composer"); //$NON-NLS-1$
        return value != null && value.equalsIgnoreCase("true"); //$NON-NLS-1$
    }

    /**
     * Source of the listener collection, read again on each notification.
     */
    ComposerNodeAdapterFactory fAdapterFactory;

    /**
     * Created on first use by getStructureUpdater and reused after that.
     */
    private BufferedStructureUpdater fUpdater = null;

    public ComposerNodeAdapter(ComposerNodeAdapterFactory adapterFactory) {
        super();
        fAdapterFactory = adapterFactory;
    }

    private BufferedStructureUpdater getStructureUpdater() {
        if (fUpdater == null) {
            fUpdater = new BufferedStructureUpdater();
        }
        return fUpdater;
    }

    public boolean isAdapterForType(Object type) {
        if (type == null)
            return false;
        return type.equals(ADAPTER_KEY);
    }

    public void notifyChanged(INodeNotifier notifier, int eventType,
            Object changedFeature, Object oldValue, Object newValue, int pos) {
        Collection listeners = fAdapterFactory.getListeners();
        Iterator iterator = listeners.iterator();
        // Non-node notifiers are dropped before any listener is reached, since each callback below
        // takes a Node.
        if (!(notifier instanceof Node))
            return;
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            if (listener instanceof IDOMViewer) {
                // A viewer with notifications disabled is skipped while the remaining listeners
                // still get the event.
                if (((IDOMViewer)listener).getDisableNotifications()) {
                    continue;
                }
                switch (eventType) {
                    case INodeNotifier.CHANGE:
                        ((IDOMViewer)listener).notifyChanged((Node) notifier,
                                eventType, oldValue, newValue, changedFeature);
                        break;
                    case INodeNotifier.STRUCTURE_CHANGED:
                        ((IDOMViewer)listener).notifyChanged((Node) notifier,
                                eventType, oldValue, newValue, changedFeature);
                        break;
                    // For content changes the node passed on is changedFeature, not the notifier.
                    case INodeNotifier.CONTENT_CHANGED:
                        ((IDOMViewer)listener).notifyChanged((Node) changedFeature,
                                eventType, oldValue, newValue, changedFeature);
                        break;
                    // An added child node goes to notifyInserted alone; old and new values are not
                    // passed.
                    case INodeNotifier.ADD:
                        if (newValue instanceof Node) {
                            ((IDOMViewer)listener).notifyInserted((Node) newValue);
                        } else { // an attribute added: its value comes, not a node
                            ((IDOMViewer)listener).notifyChanged((Node) notifier,
                                    eventType, oldValue, newValue, changedFeature);
                        }
                        break;
                    // A removed child node goes to notifyRemoved, which receives only that node.
                    case INodeNotifier.REMOVE:
                        if (oldValue instanceof Node) {
                            ((IDOMViewer)listener).notifyRemoved((Node) oldValue);
                        } else { // an attribute removed: its value comes, not a node
                            ((IDOMViewer)listener).notifyChanged((Node) notifier,
                                    eventType, oldValue, newValue, changedFeature);
                        }
                        break;
                    // Every other event type is ignored.
                    default:
                }
            }
        }
    }
}
