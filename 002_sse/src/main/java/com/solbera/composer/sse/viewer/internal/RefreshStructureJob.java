/*
 * Batches requests to refresh DOM nodes in JFace structured viewers and runs them later as a
 * background Eclipse job. refresh queues a request and reschedules the job after a short delay, so
 * several quick calls end up in one run. addRequest merges a new request with queued ones when
 * StructureHelper.contains holds between their nodes in either direction. run drains the queue and
 * hands each request to the SWT display thread, where every viewer whose control is still alive is
 * refreshed.
 */
package com.solbera.composer.sse.viewer.internal;

import com.solbera.ui.util.StructureHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class RefreshStructureJob extends Job {
  /**
   * Delay in milliseconds between the latest refresh call and the job running; each new call
   * restarts it.
   */
  private static final long UPDATE_DELAY = 200L;

  final static boolean DEBUG = false;

  private static boolean getDebugValue() {
    String value = Platform.getDebugOption("com.solbera.web.html.wysiwyg/debug/composer");
    if (value != null && value.equalsIgnoreCase("true")) {
      return true;
    }
    return false;
  }

  /**
   * Pending requests, read and changed only inside synchronized methods, because refresh and run
   * can be called from different threads.
   */
  private final List fRequests;

  public RefreshStructureJob() {
    super("Refreshing Composer Viewer");
    setPriority(LONG);
    // A system job is hidden from the workbench progress views.
    setSystem(true);

    fRequests = new ArrayList(1);
  }

  /**
   * The viewers set is changed in place: requests merged into this one add to it, and doRefresh
   * empties it.
   */
  private class RefreshRequest
  {
    Node node;
    Set viewers;
    public RefreshRequest(Node node, Set viewers) {
      super();
      this.node = node;
      this.viewers = viewers;
    }
  }

  /**
   * If a queued request's node contains the new node, the queued one takes the new viewers and
   * nothing is added.
   */
  private synchronized void addRequest(RefreshRequest request) {
    int size = fRequests.size();
    for (int i = 0; i < size; i++) {
      RefreshRequest cur = ((RefreshRequest) fRequests.get(i));
      if (StructureHelper.contains(cur.node, request.node)) {
        // already present
        if (!cur.viewers.containsAll(request.viewers)) {
          cur.viewers.addAll(request.viewers);
        }
        return;
      }
    }
    // Otherwise every queued request whose node is contained in the new node is removed and its
    // viewers move to the new request, which is then added.
    Iterator it = fRequests.iterator();
    while (it.hasNext()) {
      RefreshRequest cur = (RefreshRequest) it.next();
      if (StructureHelper.contains(request.node, cur.node)) {
        if (!request.viewers.containsAll(cur.viewers)) {
          request.viewers.addAll(cur.viewers);
        }
        it.remove();
      }
    }
    fRequests.add(request);
  }

  /**
   * Viewers and SWT controls may only be touched on the display thread, so the work is posted
   * there with asyncExec and this method returns at once.
   */
  private void doRefresh(final RefreshRequest request) {
    Display display = PlatformUI.getWorkbench().getDisplay();
    display.asyncExec(new Runnable() {
      public void run() {
        StructuredViewer[] viewers = (StructuredViewer[]) request.viewers
            .toArray(new StructuredViewer[0]);
        request.viewers.clear();
        for (int i = 0; i < viewers.length; i++) {
          if (!viewers[i].getControl().isDisposed()) {
            // A Document node refreshes the whole viewer; any other node refreshes its subtree and
            // updates labels.
            if (request.node instanceof Document) {
              viewers[i].refresh();
            } else {
              viewers[i].refresh(request.node, true);
            }
          }
        }
      }
    });
  }

  /**
   * Takes a snapshot of the queue and empties it, so requests added while this run is going are
   * left for the next run.
   */
  private synchronized RefreshRequest[] getRequests() {
    RefreshRequest[] toRefresh = (RefreshRequest[]) fRequests
        .toArray(new RefreshRequest[fRequests.size()]);
    fRequests.clear();
    return toRefresh;
  }

  public void refresh(StructuredViewer viewer, Node node) {
    if (node == null) {
      return;
    }
    // Cancels a pending or running job, which makes the delay start over from this call.
    cancel(); 
    Set viewers = new HashSet();
    viewers.add(viewer);
    addRequest(new RefreshRequest(node,viewers));
    schedule(UPDATE_DELAY);
  }

  //in background thread
  protected IStatus run(IProgressMonitor monitor) {
    IStatus status = Status.OK_STATUS;
    try {
      RefreshRequest[] toRefresh = getRequests();
      for (int i = 0; i < toRefresh.length; i++) {
        // After cancellation the requests not yet processed are queued again so that no refresh is
        // lost.
        if (monitor.isCanceled()) {
          for (int j = i; j < toRefresh.length; j++) {
            addRequest(toRefresh[j]);
          }
          throw new OperationCanceledException();
        }
        doRefresh(toRefresh[i]);
      }
      return status;
    } finally {
      monitor.done();
    }

  }

}
