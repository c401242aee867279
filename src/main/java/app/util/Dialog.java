/*
 * Keeps a field's text and its native editor view in step: openEditor creates a ScreenView and
 * records the field in the static current, endEditing takes it down again, and only one field
 * holds current at a time. Text reaches the field from three places: keyPressed for keys, typed
 * for the editor, and setText for callers. Only setText pushes text back into an open view. Each
 * frame the owner calls update, updatePointer (or one of its other names) and paint, and every one
 * of these refreshes lastSeen. isEditing reports the view as no longer wanted once a second passes
 * without any of them.
 */
package app.util;

import com.team.sttt.GameMidlet;

import app.dialog.Widget;
import app.game.GameManager;
import app.ui.Strings;

/**
 * A one-line text field that the game places, draws and feeds keys to (chat line, login, forms,
 * settings). Typing on a touch screen goes through a native editor: tapping the field (or open,
 * show, setOpen(true)) lays a ScreenView over it with the soft keyboard, and what is typed there
 * becomes the field's text as it is typed. Done in the editor, losing focus, or another field
 * opening its editor ends the editing and hides the view through GameMidlet.hideView. Keys
 * (J2ME codes: characters, 8 or -8 to delete) come in through keyPressed and its other names.
 * constraints is the input mode: 0 any text, 1 digits only, 2 password.
 */
public class Dialog {
	/** A hardware keyboard is present; typed characters then arrive in GameManager.lastKeyCode. */
	public static boolean hasKeyboard;
	/** The field whose editor is open, if any. */
	private static Dialog current;

	/**
	 * x, y, width and height are the box in the owner's coordinates; updatePointer tests touches
	 * against it moved up by scrollOffset.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	/** Where the field was last drawn. */
	public int posX;
	public int posY;
	/** Width kept free at the right end for an icon the screen draws there. */
	public int iconSize;
	/**
	 * keyPressed checks only the value 1 and paint only the value 2, so any other value behaves as
	 * plain text.
	 */
	public int constraints;
	/** Shown in the native editor while it is empty, unless a hint is set. */
	public String title;
	/** Label of the command createPanel makes. */
	public String caption;
	/** False for a field that only shows text and opens no editor. */
	public boolean editable;
	/** True while the native editor is in use; set false to end the editing. */
	public boolean editing;
	/**
	 * When false, paint skips the outline, which is otherwise orange while focused and grey while
	 * not.
	 */
	public boolean framed;
	/** True while the native editor is shown. */
	public boolean visible;
	public Font font;
	/** The field's soft-key command: delete the last character, present while there is text. */
	public Widget actionButton;

	/**
	 * Read by paint only; setHint and setPlaceholder both write it.
	 */
	String hint;
	/**
	 * Caps keyPressed only; text given to setText or typed in the editor is not cut to it.
	 */
	int maxLength;
	int scrollOffset;
	/**
	 * Non-null exactly while this field's editor is up; openEditor returns early while it is set,
	 * so a second tap does not stack a second view.
	 */
	ScreenView view;
	private String text;
	/**
	 * Kept apart from view: updateInput sets it without opening an editor, and it drives the frame
	 * colour, the caret and the hint.
	 */
	private boolean focused;
	private int align;
	/**
	 * Frame counter advanced by update; paint shows the caret while tick / 8 is even, so it is on
	 * for 8 frames and off for 8.
	 */
	private int tick;
	/**
	 * Millisecond time of the last update, paint, key or pointer pass; isEditing gives up on the
	 * view once this is 1000 ms old.
	 */
	private long lastSeen;
	/**
	 * Built once and handed out as actionButton only while there is text.
	 */
	private Widget deleteCommand;

	public Dialog() {
		text = "";
		maxLength = 100;
		// getHeight is 20, so a field built without a size is 20 px high and 0 wide until placed.
		height = getHeight();
		iconSize = 14;
		editable = true;
		framed = true;
		font = Font.TextWrap;
		deleteCommand = new Command(Strings.deleteText, 0);
	}

	public Dialog(String title, int constraints) {
		this();
		this.title = title;
		this.constraints = constraints;
	}

	public Dialog(String title, int x, int y, int width) {
		this(title, x, y, width, getHeight());
	}

	public Dialog(String title, int x, int y, int width, int height) {
		this();
		this.title = title;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		posX = x;
		posY = y;
	}

	/** keyboard is non-zero on a device with a hardware keyboard. */
	public static void init(int keyboard) {
		// Call once at start; it also forgets any field whose editor was open.
		hasKeyboard = keyboard != 0;
		current = null;
	}

	/** Height of a field. */
	public static int getHeight() {
		return 20;
	}

	/** Height of an input bar: a field with 5 px above and below. */
	public static int getBarHeight() {
		return getHeight() + 10;
	}

	public synchronized String getText() {
		return text;
	}

	/**
	 * Unlike typed, this also writes into an open editor, so text set by code shows in the native
	 * view.
	 */
	public synchronized void setText(String s) {
		text = s;
		if (view != null) {
			view.showText(s);
		}
	}

	/** Text typed in the native editor. */
	synchronized void typed(String s) {
		// Leaves the view alone, so what the editor reports is not written back into it while the
		// user types.
		text = s;
	}

	public void clear() {
		setText("");
	}

	/** Grey text shown while the field is empty and unfocused. */
	public void setHint(String s) {
		hint = s;
	}

	public void setPlaceholder(String s) {
		hint = s;
	}

	public void setMaxLength(int n) {
		maxLength = n;
	}

	/** 0 any text, 1 digits only, 2 password. */
	public void setInputMode(int mode) {
		constraints = mode;
	}

	/** J2ME TextField constraints: 2 (NUMERIC) takes digits only, the rest any text. */
	public void setInputType(int type) {
		// Example: setInputType(2) gives constraints 1, and any other value gives 0, so no value
		// passed here selects password mode.
		constraints = type == 2 ? 1 : 0;
	}

	/** 1 puts the text against the right end, anything else against the left. */
	public void setAlign(int align) {
		this.align = align;
	}

	public void setFont(Font f) {
		font = f;
	}

	public void setFocused(boolean b) {
		focused = b;
		// Losing focus also ends any open editing; gaining it opens nothing.
		if (!b) {
			closeEditor();
		}
	}

	public boolean isFocused() {
		return focused;
	}

	public void setActive(boolean b) {
		setFocused(b);
	}

	public boolean isActive() {
		return focused;
	}

	public void setOpen(boolean b) {
		if (b) {
			openEditor();
		} else {
			// Going through setFocused means the field also loses focus, whereas setVisible(false)
			// and setCollapsed(true) only close the editor and leave focused set.
			setFocused(false);
		}
	}

	public boolean isOpen() {
		return focused;
	}

	public void setVisible(boolean b) {
		if (b) {
			openEditor();
		} else {
			closeEditor();
		}
	}

	public void setCollapsed(boolean b) {
		if (b) {
			closeEditor();
		} else {
			openEditor();
		}
	}

	public void open() {
		openEditor();
	}

	public void show() {
		openEditor();
	}

	/** Focuses the field and lays its native editor over it; another field's editor closes. */
	synchronized void openEditor() {
		// A display-only field neither opens an editor nor takes focus here.
		if (!editable) {
			return;
		}
		// Focus is set before the view check, so calling this while the editor is already up only
		// refocuses the field.
		focused = true;
		if (view != null) {
			return;
		}
		// Ending the other field's editing first keeps at most one native view on screen and
		// current pointing at a single field.
		if (current != null && current != this) {
			current.setFocused(false);
		}
		current = this;
		editing = true;
		visible = true;
		// Starts the one-second window that isEditing checks, before the first paint of the field
		// can refresh it.
		lastSeen = System.currentTimeMillis();
		view = new ScreenView(GameMidlet.instance, this);
		GameMidlet.instance.showView(GameMidlet.ACTION_SHOW, view);
	}

	synchronized void closeEditor() {
		if (view != null) {
			endEditing(view);
		}
	}

	/**
	 * Ends the editing in v. The view removes itself; when it is the view GameMidlet shows,
	 * hideView also runs GameMidlet's end of input (the chat line is then sent).
	 */
	synchronized void endEditing(ScreenView v) {
		// A view that is no longer this field's is still dismissed, but the field's state is left
		// as it is.
		if (view == v) {
			view = null;
			editing = false;
			visible = false;
			if (current == this) {
				current = null;
			}
		}
		v.dismiss();
		// Only the view GameMidlet is holding is hidden through it, so an older view does not end
		// GameMidlet's current input.
		if (GameMidlet.pendingView == v) {
			GameMidlet.instance.hideView();
		}
	}

	/** v is still wanted: it is this field's editor, editing was not ended, and the field is in use. */
	synchronized boolean isEditing(ScreenView v) {
		// Example: if the screen stops drawing and updating the field, this turns false 1000 ms
		// after the last pass even though editing is still true.
		return view == v && editing && System.currentTimeMillis() - lastSeen < 1000;
	}

	public void keyPressed(int keyCode) {
		String s = getText();
		// 8 and -8 both delete one character; on empty text nothing happens.
		if (keyCode == 8 || keyCode == -8) {
			if (s.length() > 0) {
				setText(s.substring(0, s.length() - 1));
			}
		} else if (keyCode >= 32 && s.length() < maxLength && (constraints != 1 || keyCode >= '0' && keyCode <= '9')) {
			setText(s + (char) keyCode);
		}
	}

	public void handleKey(int keyCode) {
		keyPressed(keyCode);
	}

	public void onEvent(int keyCode) {
		keyPressed(keyCode);
	}

	public void select(int keyCode) {
		keyPressed(keyCode);
	}

	/** Takes the character typed on a hardware keyboard since the last frame. */
	public void handleKeys() {
		lastSeen = System.currentTimeMillis();
		if (hasKeyboard && GameManager.lastKeyCode != 0) {
			keyPressed(GameManager.lastKeyCode);
			// Consumes the shared key so the same character is not taken again on the next frame.
			GameManager.lastKeyCode = 0;
		}
	}

	/** Per frame: caret blink and the current soft-key command. */
	public void update() {
		lastSeen = System.currentTimeMillis();
		tick++;
		// A field whose update is not called keeps whatever actionButton it had last.
		actionButton = getText().length() > 0 ? deleteCommand : null;
	}

	/** Per frame: a tap on the field opens its editor. */
	public void updatePointer() {
		lastSeen = System.currentTimeMillis();
		// The box is moved up by scrollOffset because the owner translates painting by the scroll,
		// so the tap is tested where the field actually appears.
		if (editable && GameManager.isTouchHeld(x, y - scrollOffset, width, height, 0)) {
			GameManager.touchDragged[0] = false;
			openEditor();
		}
	}

	/** Makes this the field that takes the input, and handles a tap on it. */
	public void updateInput() {
		// Focus is set even when no tap lands, so this field gets the caret and the focused frame
		// colour.
		focused = true;
		updatePointer();
	}

	public void layout() {
		updatePointer();
	}

	public void layoutPanel() {
		updatePointer();
	}

	public void updatePanels() {
		updatePointer();
	}

	public void refreshPanels() {
		updatePointer();
	}

	/** Scroll position of the list the field sits in; paint is translated by the owner. */
	public void setScrollOffset(int offset) {
		scrollOffset = offset;
	}

	public void paint(Graphics g) {
		paintWithBackground(g, true);
	}

	public void draw(Graphics g) {
		paintWithBackground(g, true);
	}

	public void draw(Graphics g, boolean drawBackground) {
		paintWithBackground(g, drawBackground);
	}

	/**
	 * Draws the box (white when drawBackground, framed unless framed is false), the text with
	 * the end that fits kept in view, the hint while empty, and a blinking caret while focused.
	 * Passwords show as stars.
	 */
	public void paintWithBackground(Graphics g, boolean drawBackground) {
		lastSeen = System.currentTimeMillis();
		posX = x;
		posY = y;
		if (drawBackground) {
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, width, height);
		}
		if (framed) {
			g.setColor(focused ? 0xFF8000 : 0x808080);
			g.drawRect(x, y, width - 1, height - 1);
		}
		String s = getText();
		Font f = font;
		// The hint replaces the text only while it is empty and unfocused, drawn in fontItalic; a
		// focused empty field shows just the caret.
		if (s.length() == 0 && !focused && hint != null) {
			s = hint;
			f = Font.fontItalic;
		} else if (constraints == 2) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				stars.append('*');
			}
			s = stars.toString();
		}
		// Example: width 100 and iconSize 14 leave 83 px; leading characters are dropped until the
		// rest fits, so the end being typed stays visible.
		int room = width - 3 - iconSize;
		while (s.length() > 0 && f.stringWidth(s) > room) {
			s = s.substring(1);
		}
		// Example: height 20 and a font 12 px high put the top of the text at y + 4.
		int textY = y + (height - f.getHeight()) / 2;
		// Right alignment ends the text where the icon space begins; left alignment starts it 3 px
		// inside the box.
		int textX = align == 1 ? x + width - iconSize : x + 3;
		f.drawString(g, s, textX, textY, align == 1 ? 1 : 0);
		if (focused && tick / 8 % 2 == 0) {
			g.setColor(0x000000);
			// The caret marks the end of the text: just after it when left-aligned, at textX (its
			// right end) when right-aligned.
			g.fillRect(align == 1 ? textX : textX + f.stringWidth(s), y + 3, 1, height - 6);
		}
	}

	/** A command that opens the editor, or ends the editing while it is open; labelled caption. */
	public Widget createPanel() {
		// Action 1 decides between opening and ending by the editing flag at the moment the
		// command is activated.
		return new Command(caption, 1);
	}

	/** Soft-key command of the field: action 0 deletes the last character, 1 opens or ends the editing. */
	private class Command extends Widget {
		private int action;

		Command(String label, int action) {
			super(label, -1);
			this.action = action;
		}

		@Override
		public void activate() {
			if (action == 0) {
				// Goes through keyPressed(8), so it follows the same empty-text rule as the delete
				// key.
				keyPressed(8);
			} else if (editing) {
				closeEditor();
			} else {
				openEditor();
			}
		}
	}
}
