package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.util.Font;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;

/**
 * One rendered line of a chat entry. An entry is stored as consecutive lines sharing a groupId: a
 * header, the wrapped body lines, a time line and a footer. Only the header has span > 0, and
 * findVisible and sumHeightsFrom rely on that.
 */
public class ChatMessage {

    public static final int ALIGN_LEFT   = 0;
    public static final int ALIGN_RIGHT  = 1;
    public static final int ALIGN_CENTER = 2;

    /** Message category */
    public static byte TYPE_NONE   = 0;
    public static byte TYPE_SELF   = 1;
    public static byte TYPE_ACTION = 2;

    /** Default padding / line height */
    public static int LINE_HEIGHT = 30;

    /** Group ID shared by all lines of one message */
    public short groupId;
    /** Cached layout metrics */
    public int posX;
    public int posY;
    public int width;
    /** Text alignment */
    public int align;
    public int height;
    /** Line span (only used on group header) */
    public int span;

    public int  senderId;

    public byte type;

    /**
     * -1 means no timestamp. Any other value makes both draw paths rewrite text from it every
     * frame.
     */
    long timeValue = -1;
    boolean isSelf = false;

    /** Text content */
    public String text;

    public int  iconId;
    Font font;

    /** Optional item slot for action-type messages */
    public ItemSlot slot;

    /**
     * Constructor.
     *
     * @param groupId  multi-line group id
     * @param span     number of sub-lines (only for header)
     * @param type     message type (self/other/action)
     * @param align    text alignment
     * @param text     content
     * @param fontType font category
     * @param iconId   colour of optional icon highlight (-1 = none)
     */
    public ChatMessage(short groupId, int span, byte type, int senderId, String text,
                       int fontType, int fontSize, int align, int peer, int iconId) {

        this.groupId  = groupId;
        this.span     = span;
        this.type     = type;
        this.senderId = senderId;

        if (senderId == GameScreen.player.id) {
            this.isSelf = true;
        }

        this.text = text;
        this.font = HudOverlay.fontFor(fontType, fontSize);

        // A positive peer replaces the font height as the line height. For example, 7 is used for
        // an own-message header and 2 for a footer.
        if (peer > 0) {
            this.height = peer;
        } else {
            this.height = font.getHeight();
        }

        this.align = align;
        this.iconId = iconId;

        if (this.iconId != -1) {
            this.height += 2;
        }

        this.slot = null;
    }

    /**
     * Appends one entry to the player's guild message list in the fixed order header, body lines,
     * time, footer. The body wraps at maxWidth - LINE_HEIGHT - 10, so 200 gives 160. Header span
     * is 3 plus the line count: two wrapped lines give span 5, covering header, both lines, time
     * and footer. A null wrap result gives span 3.
     */
    public static void addMessages(short groupId, int senderId, String title, String body, byte alignCode, long timeMillis, int maxWidth) {
        byte type = ChatMessage.TYPE_NONE;
        int fontType = HudOverlay.toFrameIndex(alignCode);

        String[] lines = Font.textFont.wrapText(body, maxWidth - LINE_HEIGHT - 10);
        int headerSpan = 3 + (lines != null ? lines.length : 0);

        boolean isSelf = senderId == GameScreen.player.id;
        ChatMessage header;
        // Own messages get an empty 7-pixel header instead of the title.
        if (isSelf) {
            header = new ChatMessage(groupId, headerSpan, type, senderId, "", fontType, 2, ChatMessage.ALIGN_LEFT, 7, -1);
        } else {
            header = new ChatMessage(groupId, headerSpan, type, senderId, title, fontType, 2, ChatMessage.ALIGN_LEFT, 0, -1);
        }
        GameScreen.player.guildInfo.chatList.add(header);

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                ChatMessage line = new ChatMessage(groupId, 0, type, senderId, lines[i],
                        0, 0, ChatMessage.ALIGN_LEFT, 0, -12698050);
                GameScreen.player.guildInfo.chatList.add(line);
            }
        }

        String timeText = MathUtil.formatTimeAgo(timeMillis);
        // A span of -1 still marks a non-header, since headers are found by span > 0.
        ChatMessage timeMsg = new ChatMessage(groupId, -1, type, senderId, timeText,
                4, 0, ChatMessage.ALIGN_RIGHT, 0, -1);
        // Keeping the timestamp lets drawing refresh the relative time each frame instead of
        // freezing this text.
        timeMsg.timeValue = timeMillis;
        GameScreen.player.guildInfo.chatList.add(timeMsg);

        ChatMessage footer = new ChatMessage(groupId, 0, type, senderId, "",
                fontType, 2, ChatMessage.ALIGN_LEFT, 2, -1);
        GameScreen.player.guildInfo.chatList.add(footer);
    }

    /**
     * Same layout as addMessages, but added to the given list with the caller's type, body font
     * and body highlight colour.
     */
    public static void addMessagesTo(short groupId, ObjectList target, byte type, int senderId,
            String title, String body, long timeMillis, int maxWidth, int fontType, int defaultFont, int iconColor) {

        String[] lines = Font.textFont.wrapText(body, maxWidth - LINE_HEIGHT - 10);
        int headerSpan = 3 + (lines != null ? lines.length : 0);

        boolean isSelf = senderId == GameScreen.player.id;
        if (isSelf) {
            target.add(new ChatMessage(groupId, headerSpan, type, senderId, "", fontType,
                    2, ChatMessage.ALIGN_LEFT, 7, -1));
        } else {
            target.add(new ChatMessage(groupId, headerSpan, type, senderId, title, fontType,
                    2, ChatMessage.ALIGN_LEFT, 0, -1));
        }

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                target.add(new ChatMessage(groupId, 0, type, senderId, lines[i],
                        defaultFont, 0, ChatMessage.ALIGN_LEFT, 0, iconColor));
            }
        }

        String timeText = MathUtil.formatTimeAgo(timeMillis);
        ChatMessage timeMsg = new ChatMessage(groupId, 0, type, senderId, timeText,
                4, 0, ChatMessage.ALIGN_RIGHT, 0, -1);
        timeMsg.timeValue = timeMillis;
        target.add(timeMsg);

        target.add(new ChatMessage(groupId, 0, type, senderId, "", fontType, 2,
                ChatMessage.ALIGN_LEFT, 2, -1));
    }

    /**
     * Multi-line message with an item slot on its header.
     */
    public static void addMessagesToSlot(short groupId, ObjectList target, byte type,
            ItemSlot slot, int senderId, String title, String body, long timeMillis,
            int maxWidth, int fontType, int defaultFont, int iconColor) {
        // Same layout as addMessagesTo. The slot goes on the header only, so drawWithSlot draws
        // the item once per entry.
        String[] lines = Font.textFont.wrapText(body, maxWidth - LINE_HEIGHT - 10);
        int headerSpan = 3 + (lines != null ? lines.length : 0);

        boolean isSelf = senderId == GameScreen.player.id;
        if (isSelf) {
            ChatMessage header = new ChatMessage(groupId, headerSpan, type, senderId, "", fontType,
                    2, ChatMessage.ALIGN_LEFT, 7, -1);
            header.slot = slot;
            target.add(header);
        } else {
            ChatMessage header = new ChatMessage(groupId, headerSpan, type, senderId, title, fontType,
                    2, ChatMessage.ALIGN_LEFT, 0, -1);
            header.slot = slot;
            target.add(header);
        }

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                target.add(new ChatMessage(groupId, 0, type, senderId, lines[i],
                        defaultFont, 0, ChatMessage.ALIGN_LEFT, 0, iconColor));
            }
        }

        String timeText = MathUtil.formatTimeAgo(timeMillis);
        ChatMessage timeMsg = new ChatMessage(groupId, 0, type, senderId, timeText,
                4, 0, ChatMessage.ALIGN_RIGHT, 0, -1);
        timeMsg.timeValue = timeMillis;
        target.add(timeMsg);

        ChatMessage footer = new ChatMessage(groupId, 0, type, senderId, "", fontType, 2,
                ChatMessage.ALIGN_LEFT, 2, -1);
        target.add(footer);
    }

    /**
     * Draw this single line at (x,y) with given width and align.
     * Hides itself if off-screen.
     *
     * @param g      graphics context
     * @param posX   drawing x
     * @param posY   drawing y
     * @param width  total width of bubble
     * @param arcX   top of the visible area
     * @param arcY   bottom of the visible area
     */
    public void draw(Graphics g, int posX, int posY, int width, int arcX, int arcY) {
        // Position is stored before the visibility test because drawAll stacks each line under the
        // previous line's stored posY, whether or not that line was culled.
        this.posX = posX;
        this.posY = posY;

        // Only render if within visible height
        boolean visible = (this.posY > arcX - 20) && (this.posY < arcY + 20);
        // Lines up to 20 pixels beyond arcX or arcY still draw, so a line straddling an edge is
        // not dropped.
        if (!visible) {
            return;
        }

        if (this.isActionChat()) {
            drawWithSlot(g, posX, posY, width, arcX, arcY);
        } else {
            drawText(g, posX, posY, width, arcX, arcY);
        }
    }

    private boolean isActionChat() {
        return this.type == ChatMessage.TYPE_ACTION;
    }

    /**
     * Plain text bubble.
     *
     * @param g     graphics
     * @param posX  screen x
     * @param posY  screen y
     * @param width bubble width
     * @param arcX      top of the visible area (unused)
     * @param arcY      bottom of the visible area (unused)
     */
    public void drawText(Graphics g, int posX, int posY, int width, int arcX, int arcY) {
        // With LINE_HEIGHT 30, margin is 7 because of integer division.
        int margin = LINE_HEIGHT / 4;

        // If timed, refresh the text each frame
        if (timeValue != -1) {
            this.text = MathUtil.formatTimeAgo(timeValue);
        }

        // Draw icon-highlight bubble if assigned
        if (this.iconId != -1) {
            // The highlight starts at posX + 7, or at posX + 23 for own messages. The fill spans
            // width - 30 plus 3 pixels on each side.
            int leftX  = posX + margin;
            int fillW  = width - LINE_HEIGHT;
            if (this.isSelf) {
                // Own messages are shifted to the right
                leftX = posX + LINE_HEIGHT - margin;
            }
            g.setColor(this.iconId);
            // Offset drawing back into padding area
            g.fillRoundRect(leftX - 3, posY, fillW + 6, height, 4, 4);
            font.drawString(g, this.text, leftX, posY, align);
        } else {
            // Without a highlight, the anchor x follows align: the left edge, the right edge, or
            // the centre of width.
            int textX = posX;
            if (align == ChatMessage.ALIGN_RIGHT) {
                textX = posX + width;
            } else if (align == ChatMessage.ALIGN_CENTER) {
                textX = posX + width / 2;
            }
            font.drawString(g, this.text, textX, posY, align);
        }
    }

    /**
     * Draw a line with an embedded ItemSlot (for action-type messages).
     *
     * @param g       graphics
     * @param posX    screen x
     * @param posY    screen y
     * @param width   bubble width
     * @param arcX    top of the visible area (unused)
     * @param arcY    bottom of the visible area (unused)
     */
    public void drawWithSlot(Graphics g, int posX, int posY, int width, int arcX, int arcY) {
        if (this.timeValue != -1) {
            this.text = MathUtil.formatTimeAgo(this.timeValue);
        }

        // Draw the item icon near the top-left of the bubble
        int fillW;
        if (this.slot != null) {
            // The item icon sits 10 pixels in and 30 pixels down from the line's top-left.
            int slotX = posX + 10;
            this.slot.stats.paintPreview(g, slotX, posY + 30, 0, true);
        }

        // Highlight and text start LINE_HEIGHT in, leaving room for the icon. The text is drawn 3
        // pixels further right.
        int textX = posX + LINE_HEIGHT;
        if (this.iconId != -1) {
            fillW = width - LINE_HEIGHT;
            g.setColor(this.iconId);
            g.fillRoundRect(textX, posY, fillW, height, 4, 4);
        }

        if (align == ChatMessage.ALIGN_RIGHT) {
            textX = posX + width;
        } else if (align == ChatMessage.ALIGN_CENTER) {
            textX = posX + width / 2;
        }
        font.drawString(g, this.text, textX + 3, posY, align);
    }

    /**
     * Sum the heights of the first `count` items in the list.
     */
    public static int sumHeights(int count, ObjectList list) {
        // count is the number of leading entries summed. Null entries add nothing.
        int total = 0;
        for (int i = 0; i < count; i++) {
            ChatMessage msg = (ChatMessage) list.get(i);
            total = (msg != null) ? total + msg.height : total;
        }
        return total;
    }

    /**
     * Sum heights for the group starting at index `start`.
     *
     * @param start the header index of the group
     * @param list  full message list
     * @return total height of that group
     */
    public static int sumHeightsFrom(int start, ObjectList list) {
        // Sums entries start through start + span - 1, so a header at 4 with span 5 sums entries 4
        // to 8. A null entry or a non-header start (span 0 or -1) gives 0.
        int total = 0;
        ChatMessage header = getAt(list, start);
        int end = (header != null) ? header.span + start : 0;
        if (end > 0) {
            for (int i = start; i < end; i++) {
                ChatMessage msg = (ChatMessage) list.get(i);
                total = (msg != null) ? total + msg.height : total;
            }
        }
        return total;
    }

    /**
     * Draw all messages in the list sequentially.
     *
     * @param g     graphics
     * @param posX  start x
     * @param posY  start y
     * @param width bubble width
     * @param arcX    top of the visible area
     * @param arcY    bottom of the visible area
     */
    public static void drawAll(Graphics g, ObjectList list, int posX, int posY, int width, int arcX, int arcY) {
        // Only the first line uses the given posY. Each later line starts at the previous line's
        // stored posY plus its height, which draw records even for culled lines.
        for (int i = 0; i < list.size(); i++) {
            ChatMessage msg = (ChatMessage) list.get(i);
            ChatMessage prevMsg = getAt(list, i - 1);

            // Stack vertically
            if (prevMsg != null) {
                posY = prevMsg.posY + prevMsg.height;
            }
            msg.draw(g, posX, posY, width, arcX, arcY);
        }
    }

    /**
     * Find the next/previous/current index whose span > 0 (i.e. group header).
     *
     * @param direction 0=next, 1=previous, 2=current or earlier
     * @param list  message list
     * @param index starting index
     * @return the found header index, or index if none
     */
    public static int findVisible(int direction, ObjectList list, int index) {
        // Direction 0 scans forward from index + 1, clamped to the last entry. Direction 1 scans
        // backward from index - 1, clamped to 0. Direction 2 scans backward from index itself. Any
        // other direction, or no header found, returns index unchanged.
        int safe = 0;
        if (direction == 0) {
            // search forward
            int next = index + 1;
            if (next > list.size() - 1) {
                next = list.size() - 1;
            }
            for (safe = next; safe < list.size(); safe++) {
                ChatMessage msg = (ChatMessage) list.get(safe);
                if (msg != null && msg.span > 0) {
                    return safe;
                }
            }
        } else if (direction == 1) {
            // search backward
            int prev = index - 1;
            if (prev < 0) {
                prev = safe;
            }
            for (safe = prev; safe >= 0; safe--) {
                ChatMessage msg = (ChatMessage) list.get(safe);
                if (msg != null && msg.span > 0) {
                    return safe;
                }
            }
        } else if (direction == 2) {
            // find current
            safe = index;
            if (safe < 0) {
                safe = 0;
            }
            for (int cur = safe; cur >= 0; cur--) {
                ChatMessage msg = (ChatMessage) list.get(cur);
                if (msg != null && msg.span > 0) {
                    return cur;
                }
            }
        }
        return index;
    }

    /**
     * Safe get by index.
     *
     * @param list  list to get from
     * @param index index to retrieve
     * @return ChatMessage at index, or null if out of range
     */
    public static ChatMessage getAt(ObjectList list, int index) {
        // Returns null for an out-of-range index as well as for a null entry.
        if (index >= 0 && index < list.size()) {
            ChatMessage msg = (ChatMessage) list.get(index);
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Return the action list for TYPE_ACTION messages.
     */
    public ObjectList getActions() {
        // Always returns a new list. It stays empty unless this is an action message and
        // Player.hotKeyPage is below 3.
        ObjectList list = new ObjectList("action chat");
        if (this.type == ChatMessage.TYPE_ACTION
                && Player.hotKeyPage < 3) {
            list.add(GameManager.clanHistoryTab.promoteItem);
            list.add(GameManager.clanHistoryTab.demoteItem);
            list.add(GameManager.clanHistoryTab.removeItem);
        }
        return list;
    }

    /**
     * Remove all messages belonging to a specific group id from the list.
     */
    public static void removeByGroup(ObjectList list, short groupId) {
        // After a removal, i steps back so the entry that moved into slot i is checked too.
        for (int i = 0; i < list.size(); i++) {
            ChatMessage msg = (ChatMessage) list.get(i);
            if (msg != null && msg.groupId == groupId) {
                list.remove(msg);
                i--;
            }
        }
    }
}
