/*
 * Stands in for the maker's Mozilla composer widget (a renderer, not rebuilt): written
 * from what the project's code calls.
 */
package com.solbera.swt.composer.internal;

import com.solbera.swt.composer.IScrollListener;
import com.solbera.swt.composer.ScrollEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

/**
 * The plain drawing of the composer and its input: the body's text, one block a line,
 * the selection marked and the caret shown; typing, Backspace, Delete, Enter and the
 * arrow keys edit through the transaction manager; a click puts the caret in the text
 * under it; dropped HTML, files, links and text are pasted where they fall; the scroll
 * bars scroll the drawing and are told to the scroll listeners.
 */
public class View {

	private static final int MARGIN = Layout.MARGIN;

	private static final Transfer[] DROPPED = { HTMLTransfer.getInstance(), FileTransfer.getInstance(), URLTransfer.getInstance(),
			TextTransfer.getInstance() };

	/** A piece of a line: a text node's characters (collapsed white space) or a replaced element. */
	private static final class Segment {
		final Node node;
		final String text;
		final int[] offsets;
		final int x;
		final int width;

		Segment(Node node, String text, int[] offsets, int x, int width) {
			this.node = node;
			this.text = text;
			this.offsets = offsets;
			this.x = x;
			this.width = width;
		}

		/** Returns the container of the points within the segment. */
		Node container() {
			return offsets == null ? node.getParentNode() : node;
		}

		/** Returns the offset of the point before the segment's k-th character. */
		int offset(int k) {
			return offsets == null ? Edit.index(node) + (k > 0 ? 1 : 0) : offsets[k];
		}

		/** Returns how many of the segment's characters lie before the point. */
		int before(Node container, int offset) {
			if (offsets != null && container == node) {
				int k = 0;
				while (k < text.length() && offsets[k] < offset)
					k++;
				return k;
			}
			return Edit.compare(container(), offset(0), container, offset) < 0 ? text.length() : 0;
		}
	}

	/** A line of the drawing, with the point where it starts. */
	private static final class Line {
		final List<Segment> segments = new ArrayList<Segment>();
		final Node node;
		final int offset;
		int width;

		Line(Node node, int offset) {
			this.node = node;
			this.offset = offset;
		}
	}

	private final Core core;
	private List<Line> lines = new ArrayList<Line>();
	private GC measure;
	private int height = 16;

	View(Core core) {
		this.core = core;
		core.widget.addPaintListener(e -> paint(e.gc));
		core.widget.addMouseListener(new org.eclipse.swt.events.MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				core.widget.setFocus();
				if (e.button == 1)
					click(e.x, e.y, (e.stateMask & SWT.SHIFT) != 0);
			}
		});
		core.widget.addMouseMoveListener(e -> {
			if ((e.stateMask & SWT.BUTTON1) != 0)
				click(e.x, e.y, true);
		});
		core.widget.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				key(e);
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		core.widget.addListener(SWT.Resize, e -> redraw());
		for (ScrollBar bar : new ScrollBar[] { core.widget.getHorizontalBar(), core.widget.getVerticalBar() })
			if (bar != null)
				bar.addListener(SWT.Selection, e -> scrolled(bar));
		DropTarget target = new DropTarget(core.widget, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		target.setTransfer(DROPPED);
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {
				if (e.detail == DND.DROP_DEFAULT || e.detail == DND.DROP_NONE)
					e.detail = DND.DROP_COPY;
				for (Transfer transfer : DROPPED)
					for (TransferData type : e.dataTypes)
						if (transfer.isSupportedType(type)) {
							e.currentDataType = type;
							return;
						}
			}

			public void drop(DropTargetEvent e) {
				Point point = core.widget.toControl(e.x, e.y);
				click(point.x, point.y, false);
				String html = dropped(e.data, e.currentDataType);
				if (html != null)
					core.tm.pasteHTML(html);
			}
		});
	}

	/** Returns the HTML of dropped data: HTML as is, files as images or links, URLs as links, text escaped. */
	private static String dropped(Object data, TransferData type) {
		if (data instanceof String[]) {
			StringBuilder html = new StringBuilder();
			for (String path : (String[]) data) {
				File file = new File(path);
				String uri = Serializer.escape("file://" + file.toURI().getRawPath(), true); //$NON-NLS-1$
				if (file.getName().toLowerCase(Locale.ENGLISH).matches(".*\\.(png|gif|jpe?g|bmp|svg|ico|webp)")) //$NON-NLS-1$
					html.append("<img src=\"").append(uri).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
				else
					html.append("<a href=\"").append(uri).append("\">").append(Serializer.escape(file.getName(), false)).append("</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return html.toString();
		}
		if (!(data instanceof String))
			return null;
		String text = (String) data;
		if (HTMLTransfer.getInstance().isSupportedType(type))
			return text;
		if (URLTransfer.getInstance().isSupportedType(type))
			return "<a href=\"" + Serializer.escape(text, true) + "\">" + Serializer.escape(text, false) + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return Serializer.escape(text, false);
	}

	/** Redraws, from any thread. */
	public void redraw() {
		if (core.widget.isDisposed())
			return;
		if (Display.getCurrent() == null)
			core.widget.getDisplay().asyncExec(this::redraw);
		else
			core.widget.redraw();
	}

	private void scrolled(ScrollBar bar) {
		ScrollEvent event = new ScrollEvent(bar == core.widget.getVerticalBar() ? "vertical" : "horizontal", bar.getSelection()); //$NON-NLS-1$ //$NON-NLS-2$
		for (IScrollListener listener : new ArrayList<IScrollListener>(core.scrollListeners))
			listener.scrollbarChanged(event);
		core.widget.redraw();
	}

	private static int scroll(ScrollBar bar) {
		return bar == null ? 0 : bar.getSelection();
	}

	private void layout(GC gc) {
		measure = gc;
		height = gc.getFontMetrics().getHeight() + 2;
		lines = new ArrayList<Line>();
		lines.add(new Line(core.body(), 0));
		walk(core.body());
		measure = null;
	}

	private Line line() {
		return lines.get(lines.size() - 1);
	}

	private void newLine(Node node, int offset, boolean always) {
		if (always || !line().segments.isEmpty())
			lines.add(new Line(node, offset));
	}

	private void walk(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			String data = node.getNodeValue();
			StringBuilder text = new StringBuilder();
			int[] offsets = new int[data.length() + 1];
			boolean space = line().segments.isEmpty() || line().segments.get(line().segments.size() - 1).text.endsWith(" "); //$NON-NLS-1$
			for (int i = 0; i < data.length(); i++) {
				char c = data.charAt(i);
				boolean white = Character.isWhitespace(c);
				if (white && space)
					continue;
				offsets[text.length()] = i;
				text.append(white || c == '\u00a0' ? ' ' : c);
				space = white;
			}
			if (text.length() > 0) {
				offsets[text.length()] = offsets[text.length() - 1] + 1;
				add(node, text.toString(), offsets);
			}
			return;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return;
		String tag = Layout.tag(node);
		if (Layout.hidden(tag))
			return;
		if ("BR".equals(tag)) { //$NON-NLS-1$
			newLine(node.getParentNode(), Edit.index(node) + 1, true);
			return;
		}
		boolean block = Edit.isBlock(node) && node != core.body();
		if (block)
			newLine(node, 0, false);
		// a box without text but with a background image (as placeholders are) is drawn like a replaced element
		if (Edit.isReplaced(node) || node.getTextContent().length() == 0 && ((Element) node).getAttribute("style").contains("url(")) //$NON-NLS-1$ //$NON-NLS-2$
			add(node, "[" + tag.toLowerCase(Locale.ENGLISH) + "]", null); //$NON-NLS-1$ //$NON-NLS-2$
		else
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				walk(child);
		if (block)
			newLine(node.getParentNode(), Edit.index(node) + 1, false);
	}

	private void add(Node node, String text, int[] offsets) {
		int width = measure.textExtent(text).x;
		line().segments.add(new Segment(node, text, offsets, line().width, width));
		line().width += width;
	}

	private void paint(GC gc) {
		layout(gc);
		Rectangle area = core.widget.getClientArea();
		RGB rgb = rgb(core.background);
		gc.setBackground(rgb != null ? new Color(rgb) : core.widget.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);
		int width = 0;
		for (Line line : lines)
			width = Math.max(width, line.width);
		bar(core.widget.getHorizontalBar(), width + 2 * MARGIN, area.width);
		bar(core.widget.getVerticalBar(), lines.size() * height + 2 * MARGIN, area.height);
		int left = MARGIN - scroll(core.widget.getHorizontalBar());
		int top = MARGIN - scroll(core.widget.getVerticalBar());
		Display display = core.widget.getDisplay();
		Range caret = core.selection.isCollapsed() ? core.selection.last() : null;
		boolean caretShown = caret == null;
		for (int i = 0; i < lines.size(); i++) {
			int y = top + i * height;
			for (Segment segment : lines.get(i).segments) {
				gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				gc.drawText(segment.text, left + segment.x, y, true);
				for (int r = 0; r < core.selection.rangeCount(); r++) {
					Range range = (Range) core.selection.getRangeAt(r);
					int from = segment.before(range.getStartContainer(), range.getStartOffset());
					int to = segment.before(range.getEndContainer(), range.getEndOffset());
					if (from < to) {
						gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
						gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
						gc.drawText(segment.text.substring(from, to), left + segment.x + gc.textExtent(segment.text.substring(0, from)).x, y);
					}
				}
				if (!caretShown) {
					int k = segment.before(caret.getStartContainer(), caret.getStartOffset());
					if (k < segment.text.length()) {
						caretShown = true;
						drawCaret(gc, left + segment.x + gc.textExtent(segment.text.substring(0, k)).x, y);
					}
				}
			}
		}
		if (!caretShown) {
			Line line = line();
			drawCaret(gc, left + line.width, top + (lines.size() - 1) * height);
		}
	}

	private void drawCaret(GC gc, int x, int y) {
		gc.setForeground(core.widget.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		gc.drawLine(x, y, x, y + height - 2);
	}

	private static void bar(ScrollBar bar, int content, int visible) {
		if (bar != null)
			bar.setValues(Math.min(bar.getSelection(), Math.max(0, content - visible)), 0, Math.max(content, visible), Math.max(1, visible), 16,
					Math.max(1, visible - 16));
	}

	private static RGB rgb(String color) {
		if (color == null || !color.matches("#[0-9a-fA-F]{6}")) //$NON-NLS-1$
			return null;
		int value = Integer.parseInt(color.substring(1), 16);
		return new RGB(value >> 16, value >> 8 & 0xff, value & 0xff);
	}

	/** Returns the caret positions of the drawing: line, x and point. */
	private List<Object[]> positions() {
		GC gc = new GC(core.widget);
		try {
			layout(gc);
			List<Object[]> positions = new ArrayList<Object[]>();
			for (int i = 0; i < lines.size(); i++) {
				Line line = lines.get(i);
				if (line.segments.isEmpty())
					positions.add(new Object[] { Integer.valueOf(i), Integer.valueOf(0), line.node, Integer.valueOf(line.offset) });
				for (Segment segment : line.segments) {
					int x = segment.x;
					for (int k = 0; k <= segment.text.length(); k++) {
						positions.add(new Object[] { Integer.valueOf(i), Integer.valueOf(x), segment.container(), Integer.valueOf(segment.offset(k)) });
						if (k < segment.text.length())
							x += gc.getAdvanceWidth(segment.text.charAt(k));
					}
				}
			}
			return positions;
		} finally {
			gc.dispose();
		}
	}

	private void click(int x, int y, boolean extend) {
		List<Object[]> positions = positions();
		int line = Math.max(0, Math.min(lines.size() - 1, (y - MARGIN + scroll(core.widget.getVerticalBar())) / height));
		x = x - MARGIN + scroll(core.widget.getHorizontalBar());
		Object[] best = null;
		for (Object[] position : positions)
			if (((Integer) position[0]).intValue() == line && (best == null || Math.abs((Integer) position[1] - x) < Math.abs((Integer) best[1] - x)))
				best = position;
		if (best != null)
			moveTo((Node) best[2], ((Integer) best[3]).intValue(), extend);
	}

	private void moveTo(Node node, int offset, boolean extend) {
		if (extend)
			core.selection.extend(node, offset);
		else
			core.selection.collapse(node, offset);
		reveal();
	}

	private void key(KeyEvent e) {
		if ((e.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) != 0)
			return;
		switch (e.keyCode) {
		case SWT.BS:
			core.delete(false);
			return;
		case SWT.DEL:
			core.delete(true);
			return;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			core.tm.insertElementAtSelection(core.document().createElement("BR"), true); //$NON-NLS-1$
			return;
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
			arrow(e.keyCode, (e.stateMask & SWT.SHIFT) != 0);
			return;
		default:
			if (e.character >= ' ' && e.character != SWT.DEL)
				core.type(String.valueOf(e.character));
		}
	}

	private void arrow(int key, boolean extend) {
		Node focus = core.selection.getFocusNode();
		if (focus == null)
			return;
		int offset = core.selection.getFocusOffset();
		List<Object[]> positions = positions();
		int current = 0;
		for (int i = 0; i < positions.size(); i++)
			if (Edit.compare((Node) positions.get(i)[2], (Integer) positions.get(i)[3], focus, offset) <= 0)
				current = i;
		Object[] at = positions.get(current);
		Object[] target = at;
		if (key == SWT.ARROW_LEFT || key == SWT.ARROW_RIGHT) {
			int step = key == SWT.ARROW_LEFT ? -1 : 1;
			for (int i = current + step; i >= 0 && i < positions.size(); i += step) {
				target = positions.get(i);
				if (Edit.compare((Node) target[2], (Integer) target[3], focus, offset) != 0 || !target[0].equals(at[0]))
					break;
			}
		} else {
			int line = (Integer) at[0] + (key == SWT.ARROW_UP ? -1 : 1);
			for (Object[] position : positions)
				if ((Integer) position[0] == line && (target == at || Math.abs((Integer) position[1] - (Integer) at[1]) < Math.abs((Integer) target[1] - (Integer) at[1])))
					target = position;
		}
		moveTo((Node) target[2], (Integer) target[3], extend);
	}

	/** Scrolls so that the focus's line shows. */
	public void reveal() {
		Node focus = core.selection.getFocusNode();
		ScrollBar bar = core.widget.getVerticalBar();
		if (focus == null || bar == null || core.widget.isDisposed())
			return;
		int offset = core.selection.getFocusOffset();
		int line = 0;
		for (Object[] position : positions())
			if (Edit.compare((Node) position[2], (Integer) position[3], focus, offset) <= 0)
				line = (Integer) position[0];
		int y = MARGIN + line * height;
		int visible = core.widget.getClientArea().height;
		if (y < bar.getSelection() || y + height > bar.getSelection() + visible) {
			bar.setSelection(Math.max(0, y - visible / 2));
			scrolled(bar);
		}
	}
}
