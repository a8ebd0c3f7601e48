import javax.microedition.lcdui.Graphics;

/**
 * A screen of the menus: a title over a list of MenuItems, one of them selected.
 * Type 0 items are chosen, type 1 show a value and are chosen, type 2 cycle
 * through their options, type 4 are lines of text.
 */
public final class Menu {

	public final int screen;

	public final String title;

	/** the screen that going back leads to, -1 for none */
	public int returnScreen;

	public MenuItem first;

	public MenuItem last;

	public MenuItem selected;

	private int top;

	public Menu(final int screen, final String title, final int returnScreen) {
		this.screen = screen;
		this.title = title;
		this.returnScreen = returnScreen;
	}

	public MenuItem add(final String label, final String[] options, final int type) {
		final MenuItem item = new MenuItem(label, options, type);
		if (last == null) {
			first = item;
		} else {
			last.next = item;
			item.prev = last;
		}
		last = item;
		if (selected == null && item.selectable) selected = item;
		return item;
	}

	/** adds text as lines of type 4 that fit the panel */
	public void addText(final String text) {
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end == -1) end = text.length();
			final String word = text.substring(start, end);
			if (line.length() > 0 && TextRenderer.stringWidth(0, line + " " + word) > 204) {
				add(line, null, 4);
				line = word;
			} else {
				line = line.length() == 0 ? word : line + " " + word;
			}
			start = end + 1;
		}
		if (line.length() > 0) add(line, null, 4);
	}

	public int index() {
		int i = 0;
		for (MenuItem item = first; item != null && item != selected; item = item.next) i++;
		return i;
	}

	public void select(final int index) {
		MenuItem item = first;
		for (int i = 0; i < index && item != null && item.next != null; i++) item = item.next;
		if (item != null && item.selectable) selected = item;
	}

	/** moves the selection to the next selectable item, down or up, wrapping round */
	public void move(final boolean down) {
		if (selected == null) return;
		MenuItem item = selected;
		do {
			item = down ? item.next : item.prev;
			if (item == null) item = down ? first : last;
		} while (!item.selectable);
		selected = item;
	}

	public void draw(final Graphics g) {
		TextRenderer.drawString(1, g, title, 120, GameCanvas.layoutY(11), 17);
		final int rowHeight = TextRenderer.fontHeights[0] + 8;
		final int rows = 196 / rowHeight;
		final int index = index();
		if (index < top) top = index;
		if (index >= top + rows) top = index - rows + 1;
		if (first != null) GameCanvas.drawPanel(g, 8, 88, 224, 204, false);
		int y = 94;
		int i = 0;
		for (MenuItem item = first; item != null; item = item.next, i++) {
			if (i < top || i >= top + rows) continue;
			if (item == selected) GameCanvas.drawPanel(g, 12, y, 216, rowHeight - 2, true);
			TextRenderer.drawString(0, g, item.label, 18, y + (rowHeight >> 1), 6);
			if (item.options != null) {
				TextRenderer.drawString(0, g, item.options[item.selection], 222, y + 4, 24);
			}
			y += rowHeight;
		}
		String left = Strings.get(250);
		String right = Strings.get(251);
		if (GameCanvas.mirrorKeys) {
			left = right;
			right = Strings.get(250);
		}
		TextRenderer.drawString(1, g, left, 4, 318, 36);
		TextRenderer.drawString(1, g, right, 236, 318, 40);
	}
}
