/*
 * Queues DOM nodes whose source text needs reformatting and formats the document regions they
 * cover. A node can be formatted at once in the calling thread, later by this background job on
 * the UI thread, or on demand through formatAll. addRequest keeps the shared request list free of
 * entries that another entry contains, and getRequests drains that list atomically. Each batch
 * marks its first and last node, so the selection saver's beginUpdate and endUpdate run once
 * around the batch while save and restore wrap each region.
 */
package com.solbera.composer.sse.viewer;

import com.solbera.composer.sse.viewer.internal.ComposerSelectionSaver;
import com.solbera.ui.util.StructureHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Node;

public class SourceFormatterJob extends Job {

    /**
     * Delay in milliseconds before the scheduled run; nodes queued by format calls before the run
     * starts are formatted in that same batch.
     */
    private static final long FORMAT_DELAY = 20;
    private static final boolean DEBUG = false;

    private final IDocument fDocument;
    private final IContentFormatter fContentFormatter;
    private final SourceViewer fViewer;
    private final ComposerSelectionSaver fComposerSelectionSaver;
    /**
     * Pending nodes, read and written only inside synchronized methods; addRequest keeps out any
     * pair where one entry contains the other.
     */
    private List requests;

    public SourceFormatterJob(IDocument document,
                              IContentFormatter contentFormatter,
                              SourceViewer viewer,
                              ComposerSelectionSaver composerSelectionSaver) {
        super("Document Source Formatter");
        fDocument = document;
        fContentFormatter = contentFormatter;
        fViewer = viewer;
        fComposerSelectionSaver = composerSelectionSaver;
        requests = new ArrayList();
        // Short priority and the system flag make this a short job that is hidden from the
        // progress views.
        setPriority(Job.SHORT);
        setSystem(true);
    }
    /**
     * Formats element contained in request.
     *
     * @param request
     * @param schedule
     */
    public void format(Node request, boolean schedule) {
        if (request == null) {
            return;
        }
        // A false result means a queued node already contains this one, so it will be formatted
        // with that node and nothing more is done here.
        if (addRequest(request)) {
            if (schedule) {
                schedule(FORMAT_DELAY);
            } else {
                // Immediate path: the node is taken off the queue first so a later job run does
                // not format it twice, then it is formatted in the calling thread as a batch of
                // one, with first and last both true.
                removeRequest(request);
                formatInternal(request, true, true);
            }
        }
    }

    /**
     * Returns false and changes nothing when any queued node contains the new one; otherwise drops
     * every queued node the new one contains and appends it. Example: with [A] queued and A
     * containing B, adding B returns false, while adding P that contains A leaves [P].
     */
    public synchronized boolean addRequest(Node node) {
        int size = requests.size();
        for (int i=0;i<size;i++) {
            if (StructureHelper.contains((Node)requests.get(i), node)) {
                // already contains
                return false;
            }
        }
        Iterator it = requests.iterator();
        while (it.hasNext()) {
            if (StructureHelper.contains(node, (Node)it.next())) {
                it.remove();
            }
        }
        requests.add(node);
        return true;
    }

    /**
     * Drops the node and every queued node it contains, and returns true if anything was removed.
     */
    public synchronized boolean removeRequest(Node node) {
        boolean result = false;
        Iterator it = requests.iterator();
        while (it.hasNext()) {
            if (StructureHelper.contains(node, (Node)it.next())) {
                result = true;
                it.remove();
            }
        }
        result |= requests.remove(node);
        return result;
    }

    /**
     * Copies and clears the queue under one lock, so nodes added while a batch is formatted wait
     * for the next batch.
     */
    private synchronized Node[] getRequests() {
        Node[] toFormat = (Node[])requests.toArray(new Node[requests.size()]);
        requests.clear();
        return toFormat;
    }

    /**
     * Only posts each drained node's formatting to the UI thread and returns OK at once; the
     * formatting itself happens later, outside this job.
     */
    protected IStatus run(IProgressMonitor monitor) {
        IStatus status = Status.OK_STATUS;
        try {
            final Node[] toFormat = getRequests();
            for (int i = 0; i < toFormat.length; i++) {
                doFormat(toFormat[i], i == 0, i == toFormat.length - 1);
            }
        } finally {
            monitor.done();
        }
        return status;
    }

    /**
     * Smallest region covering both inputs, e.g. (offset 10, length 5) and (12, 8) give start 10
     * and end max(15, 20) = 20, so (10, 10).
     */
    private IRegion mergeRegions(IRegion region1, IRegion region2) {
        int start1 = region1.getOffset();
        int end1 = start1 + region1.getLength();
        int start2 = region2.getOffset();
        int end2 = start2 + region2.getLength();
        int start = start1 <= start2 ? start1 : start2;
        int end = end1 >= end2 ? end1 : end2;
        return new Region(start, end - start);
    }

    public IRegion formatAll() {
        return formatAll(true);
    }

    public IRegion formatAll(boolean merge) {
        return formatAll(merge, null);
    }

    /**
     * Formats every queued node synchronously in the calling thread. The first node whose name
     * does not equal ignoreTag (ignoring case) sets the result; with merge, each later region is
     * then merged in whatever its tag, and without merge the result is the region of the last
     * non-ignored node. Returns null if the queue is empty or every node is ignored.
     */
    public IRegion formatAll(boolean merge, String ignoreTag) {
        IRegion resultRegion = null;
        final Node[] toFormat = getRequests();
        for (int i = 0; i < toFormat.length; i++) {
            IRegion region = formatInternal(toFormat[i], i == 0, i == toFormat.length - 1);
            if (resultRegion != null && merge) {
                resultRegion = mergeRegions(resultRegion, region);
            } else if (ignoreTag == null || !ignoreTag.equalsIgnoreCase(toFormat[i].getNodeName())) {
                resultRegion = region;
            }
        }
        return resultRegion;
    }

    /**
     * asyncExec hands the work to the SWT UI thread, where formatInternal can redraw the viewer's
     * text widget; the parameters are final so the anonymous Runnable can capture them.
     */
    private void doFormat(final Node node, final boolean first, final boolean last) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.asyncExec(new Runnable() {
            public void run() {
                formatInternal(node, first, last);
            }
        });
    }

    /**
     * Formats the source region of the given node, saving and restoring the selection around it.
     */
    protected IRegion formatInternal(Node node, boolean first, boolean last) {
        RangeHelper.Range range = RangeHelper.getRegionRange(node);
        IRegion region = new Region(range.getStart(), range.getLength());
        // beginUpdate fires only for a batch's first node, pairing with endUpdate on its last
        // node.
        if (first && fComposerSelectionSaver != null) {
            fComposerSelectionSaver.beginUpdate();
        }
        if (fComposerSelectionSaver != null) {
            // The selection is recorded before the text changes, so restore can shift it by the
            // whitespace the formatter adds or removes.
            fComposerSelectionSaver.save(fDocument, region.getOffset(), region.getLength());
        }
        try {
            // An empty range skips the formatter, yet selection restore and the redraw below still
            // run.
            if (range.getLength() > 0) {
                fContentFormatter.format(fDocument, region);
            }
        } finally {
            // The finally block runs even if the formatter throws, so restore, the closing
            // endUpdate and the redraw are not skipped.
            region = new Region(range.getStart(), range.getLength());
            if (fComposerSelectionSaver != null) {
                fComposerSelectionSaver.restore(fDocument, region.getOffset(), region.getLength());
            }
            if (last && fComposerSelectionSaver != null) {
                fComposerSelectionSaver.endUpdate();
            }
            fViewer.getTextWidget().redraw();
        }
        return region;
    }
}
