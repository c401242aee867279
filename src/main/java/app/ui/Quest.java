/*
 * Holds one quest in Player.questList and runs its conversation with the quest NPC. The dialog
 * text is split on '>' into lines, shown one per call through menuScreen.openList. Each line gets
 * a button whose command number comes back into onPointerDrag: 0 shows the next line, 2 and 4 send
 * quest action 3 or 5 through CommandSender, and 3 starts again from the first line.
 * Player.skillEffect holds the quest whose dialog is open and is cleared when the dialog cannot go
 * on. The static progress methods credit objectives, and the layout methods size and place the
 * item grids using uiSprites[4].
 */
package app.ui;

import app.battle.GameScreen;
import app.battle.QuestTab;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.util.Font;
import app.util.Log;
import app.util.ObjectList;
import com.team.sttt.GameMidlet;
import game.entity.GameCharacter;
import game.entity.Monster;
import game.entity.Player;
import game.entity.StatusIndicator;

public class Quest extends HudOverlay {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_KILL = 1;
    public static final int TYPE_COLLECT = 2;
    public static final int TYPE_TALK = 3;
    public static final int TYPE_VISIT = 4;
    public static final int TYPE_ESCORT = 5;
    public static final int TYPE_CRAFT = 6;
    public static final int PHASE_START = 0;
    public static final int PHASE_END = 1;
    public static final int SCOPE_MAIN = 0;
    public static final int SCOPE_SIDE = 1;
    public String title;
    public String description;
    public String hint;
    public String textMain;
    public String textDone;
    public String textAlt;
    public byte type;
    /**
     * The code below uses 0, 1 and 2. Modes 0 and 2 run the dialog (2 reads textAlt and ends with
     * Close), and mode 1 receives objective progress and shows textDone on arrival.
     */
    public byte mode;
    public byte phase;
    public byte iconIndex;
    public int targetId;
    public short rewardCoins;
    public short rewardXp;
    /**
     * A second id that onTargetReached checks for mode 2; it defaults to -32000.
     */
    public int secondaryId = -32000;
    /**
     * showNextLine splits this once from textMain or textAlt and keeps it. A later change of mode
     * does not split the text again unless this is reset to null.
     */
    public String[] dialogLines;
    public String[] hintLines;
    public String[] rewardLines;
    public short questId;
    /**
     * Holds StatusIndicator entries: type 1 names a monster template, type 2 an item, and min
     * counts progress up to max.
     */
    public ObjectList objectives = new ObjectList("vecTypeQuest");
    public ObjectList items = new ObjectList("vecItem");
    public ObjectList maybeItems = new ObjectList("vecMaybeItem");
    /**
     * Chooses the NPC lookup kind (2 for main, 0 otherwise) and the speaker mode passed to
     * openList.
     */
    public boolean isMain = true;
    public static final byte STATUS_NONE = -1;
    public static final byte STATUS_LOCKED = 0;
    public static final byte STATUS_OPEN = 1;
    public static final byte STATUS_ACTIVE = 2;
    public static final byte LEVEL_ZERO = 0;
    public static final byte STATUS_DONE = 3;
    /**
     * Index of the next dialog line to show; command 3 and onTargetReached reset it to 0.
     */
    int dialogIndex = 0;

    public Quest(short questId) {
        this.questId = questId;
    }

    /**
     * Searches the list in order and returns the first quest with this id, or null.
     */
    public static Quest findById(int questId) {
        for (int i = 0; i < Player.questList.size(); i++) {
            Quest quest = (Quest) Player.questList.get(i);
            if (quest.questId == questId) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Returns 0 for type 0, 2 for type 2, 3 for types 3 and 4, and 1 for any other type.
     */
    public int getDisplayMode() {
        int displayMode = 2;
        if (this.type == 0) {
            displayMode = 0;
        } else if (this.type != 2) {
            if (isTimed()) {
                displayMode = 3;
            } else {
                displayMode = 1;
            }
        }
        return displayMode;
    }

    /**
     * Sets icon 5 for type 1, icon 1 for type 0 and icon 0 for every other type.
     */
    public void updateIcon() {
        if (this.type == 1) {
            this.iconIndex = (byte) 5;
        } else if (this.type == 0) {
            this.iconIndex = (byte) 1;
        } else {
            this.iconIndex = (byte) 0;
        }
    }

    /**
     * True only for types 3 and 4, which getDisplayMode and getLabel treat as one group.
     */
    public boolean isTimed() {
        return this.type == 3 || this.type == 4;
    }

    /**
     * Gives a bracketed label by type: 1 talk, 0 and 2 visit, 3 and 4 collect, 6 craft. Any other
     * type gets an empty string.
     */
    public String getLabel() {
        if (this.type == 1) {
            return "[" + Strings.labelTalk + "]";
        }
        if (this.type == 2) {
            return "[" + Strings.labelVisit + "]";
        }
        if (this.type == 0) {
            return "[" + Strings.labelVisit + "]";
        }
        if (isTimed()) {
            return "[" + Strings.labelCollect + "]";
        }
        if (this.type == 6) {
            return "[" + Strings.labelCraft + "]";
        }
        return "";
    }

    /**
     * Dispatches button commands on the first argument and ignores the second. Commands 0 and 1 do
     * nothing while a text box is still being shown.
     */
    @Override
    public void onPointerDrag(int i, int j) {
        switch (i) {
            case 0:
                if (GameManager.menuScreen.textBox != null && !GameManager.menuScreen.textBox.isDone()) {
                    return;
                }
                showNextLine();
                return;
            case 1:
                if (GameManager.menuScreen.textBox != null && !GameManager.menuScreen.textBox.isDone()) {
                    return;
                }
                // Clears both speech bubbles, clears the active dialog quest and resets held keys
                // and the drag flag. It then activates the Begin or Close button from
                // createMenuItem, which carries command 3.
                GameCharacter npc = getQuestTarget();
                if (npc != null) {
                    npc.bubble = null;
                }
                GameScreen.player.bubble = null;
                Widget btn = createMenuItem();
                Player.skillEffect = null;
                GameManager.resetKeyHeld();
                GameManager.touchDragged[0] = false;
                GameManager.menuScreen.acceptingInput = false;
                btn.activate();
                return;
            case 2:
                GameManager.menuScreen.close();
                GameManager.showTextDialog(Strings.labelOpen, false);
                // Sent when the Begin button ends the dialog, while a text dialog shows labelOpen.
                CommandSender.getInstance().sendQuest((byte) 3, questId);
                GameManager.addLog("MainQuest commandPointer 2");
                return;
            case 3:
                GameManager.addLog("MainQuest commandPointer 3");
                GameManager.menuScreen.close();
                dialogIndex = 0;
                Player.skillEffect = this;
                showNextLine();
                return;
            case 4:
                GameManager.menuScreen.close();
                GameManager.showTextDialog(Strings.labelOpen, false);
                CommandSender.getInstance().sendQuest((byte) 5, questId);
                GameManager.addLog("MainQuest commandPointer 4");
                // Sent when the Close button ends a mode-2 dialog; hotKeyIndex then takes the
                // target id.
                Player.hotKeyIndex = (short) targetId;
                return;
            default:
                return;
        }
    }

    /**
     * Returns Begin for mode 0 and Close for mode 2, both with command 3, and null for any other
     * mode.
     */
    public Widget createMenuItem() {
        Widget btn = null;
        if (this.mode == 0) {
            btn = new Widget(Strings.labelBegin, 3, this);
        } else if (this.mode == 2) {
            btn = new Widget(Strings.labelClose, 3, this);
        }
        return btn;
    }

    /**
     * If reachedId is the quest target, modes 0 and 2 start the dialog through command 0, and mode
     * 1 closes the menu and makes the NPC say textDone. In mode 2, reaching secondaryId also
     * closes the menu and, for a main quest, sets the same speech.
     */
    public void onTargetReached(int reachedId) {
        dialogIndex = 0;
        GameCharacter npc = getQuestTarget();
        if (this.targetId == reachedId) {
            if (this.mode == 2 || this.mode == 0) {
                onPointerDrag(0, 0);
            } else if (this.mode == 1) {
                GameManager.menuScreen.close();
                if (npc != null) {
                    npc.speech = this.textDone;
                }
            }
        } else if (this.mode == 2 && this.secondaryId == reachedId) {
            GameManager.menuScreen.close();
            if (this.isMain) {
                if (npc != null) {
                    npc.speech = this.textDone;
                }
            }
        }
    }

    /**
     * Ends quietly by clearing Player.skillEffect when the NPC is absent or there is no text. It
     * needs dialogIndex below the line count, which createNextButton keeps by offering Next only
     * while lines remain.
     */
    public void showNextLine() {
        GameCharacter npc = null;
        int mode = 0;
        if (this.isMain) {
            npc = GameCharacter.findByTemplate(this.targetId, (byte) 2);
            mode = 2;
        } else {
            npc = GameCharacter.findByTemplate(this.targetId, (byte) 0);
            mode = 0;
        }
        if (npc == null) {
            Player.skillEffect = null;
            return;
        }
        if (this.dialogLines == null) {
            if (this.mode == 2) {
                this.dialogLines = Font.split(this.textAlt, ">");
            } else {
                this.dialogLines = Font.split(this.textMain, ">");
            }
        }
        if (this.dialogLines == null) {
            Player.skillEffect = null;
            return;
        }
        // The first character of each line marks the speaker and is cut off: "0Hello" shows
        // "Hello" from the player, and "1Hi" shows "Hi" from the NPC.
        String s = GameMidlet.substring2(this.dialogLines[dialogIndex], 1, this.dialogLines[dialogIndex].length());
        // A line starting with "0" is spoken by the player, others by the quest NPC
        if (this.dialogLines[dialogIndex].trim().startsWith("0")) {
            npc.bubble = null;
            ObjectList panel = new ObjectList("mainquest 1");
            panel.add(createNextButton());
            GameManager.menuScreen.openList(panel, s, GameScreen.player.id, (byte) 0, true, 0);
        } else {
            GameScreen.player.bubble = null;
            ObjectList panel = new ObjectList("mainquest 2");
            panel.add(createNextButton());
            GameManager.menuScreen.openList(panel, s, npc.id, (byte) mode, true, 0);
        }
        // This is incremented after createNextButton has run, so the button saw the index of the
        // line just shown.
        dialogIndex++;
    }

    public Widget createNextButton() {
        if (dialogIndex < this.dialogLines.length - 1) {
            return new Widget(new StringBuilder(String.valueOf(Strings.labelNext)).append(" >>").toString(), 0, this);
        }
        if (this.mode == 2) {
            return new Widget(new StringBuilder(String.valueOf(Strings.labelClose)).append(" >>").toString(), 4, this);
        }
        return new Widget(new StringBuilder(String.valueOf(Strings.labelBegin)).append(" >>").toString(), 2, this);
    }

    /**
     * The list holds the shared quest command for every mode except 0.
     */
    public ObjectList createPanel() {
        ObjectList lines = new ObjectList("mainquest 3");
        if (this.mode != 0) {
            lines.add(QuestTab.questCommand);
        }
        return lines;
    }

    /**
     * Credits one step for the monster whose template is found for itemId. Among mode-1 quests
     * with an unfinished type-1 objective for that template, the first type-1 quest wins at once.
     * Otherwise a later match replaces the current choice when its type is not greater: quests of
     * types 4, 2, 3 in that order end on type 2, because 3 is skipped once 2 is chosen. Only the
     * first unfinished matching objective gains 1, so min never passes max.
     */
    public static void progressItem(short itemId) {
        int found = 0;
        Monster m = (Monster) GameCharacter.findByTemplate(itemId, (byte) 1);
        if (m == null) {
            return;
        }
        Quest quest = null;
        int i = 0;
        while (true) {
            if (i >= Player.questList.size() || found != 0) {
                break;
            }
            Quest q = (Quest) Player.questList.get(i);
            if (q.mode == 1) {
                if (quest == null || quest.type >= q.type) {
                    int k = 0;
                    while (true) {
                        if (k < q.objectives.size()) {
                            StatusIndicator target = (StatusIndicator) q.objectives.get(k);
                            if (target.type == 1 && target.value == m.templateId && target.min < target.max) {
                                if (q.type == 1) {
                                    quest = q;
                                    found = 1;
                                    break;
                                } else {
                                    quest = q;
                                    break;
                                }
                            } else {
                                k++;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            i++;
        }
        if (quest != null) {
            int j = 0;
            while (true) {
                if (j >= quest.objectives.size()) {
                    break;
                }
                StatusIndicator target2 = (StatusIndicator) quest.objectives.get(j);
                if (target2.type != 1 || target2.value != m.templateId || target2.min >= target2.max) {
                    j++;
                } else {
                    target2.min++;
                    break;
                }
            }
        }
    }

    /**
     * Chooses the quest the same way as progressItem, but matches type-2 objectives directly
     * against itemId, with no monster lookup.
     */
    public static void progressCollect(short itemId) {
        int found = 0;
        Quest quest = null;
        int i = 0;
        while (true) {
            if (i >= Player.questList.size() || found != 0) {
                break;
            }
            Quest q = (Quest) Player.questList.get(i);
            if (q.mode == 1) {
                if (quest == null || quest.type >= q.type) {
                    int k = 0;
                    while (true) {
                        if (k < q.objectives.size()) {
                            StatusIndicator target = (StatusIndicator) q.objectives.get(k);
                            if (target.type == 2 && target.value == itemId && target.min < target.max) {
                                if (q.type == 1) {
                                    quest = q;
                                    found = 1;
                                    break;
                                } else {
                                    quest = q;
                                    break;
                                }
                            } else {
                                k++;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            i++;
        }
        if (quest != null) {
            int j = 0;
            while (true) {
                if (j >= quest.objectives.size()) {
                    break;
                }
                StatusIndicator target2 = (StatusIndicator) quest.objectives.get(j);
                if (target2.type != 2 || target2.value != itemId || target2.min >= target2.max) {
                    j++;
                } else {
                    target2.min++;
                    break;
                }
            }
        }
    }

    /**
     * Uses the same lookup as showNextLine: template kind 2 for main quests, 0 otherwise, and null
     * when the NPC is absent.
     */
    public GameCharacter getQuestTarget() {
        if (this.isMain) {
            return GameCharacter.findByTemplate(this.targetId, (byte) 2);
        }
        return GameCharacter.findByTemplate(this.targetId, (byte) 0);
    }

    /**
     * Each cell is the uiSprites[4] size plus 5, with at least one column. Example: a 20x20 sprite
     * and minWidth 100 give 4 columns, so 6 items need 2 rows and a height of 50. The height is 0
     * when there are no items, and showMaybe adds the maybe grid.
     */
    public int getListHeight(int minWidth, boolean showMaybe) {
        int height = 0;
        int rows = 0;
        if (this.items.size() > 0) {
            int cols = minWidth / (uiSprites[4].getWidth() + 5);
            if (cols <= 0) {
                cols = 1;
            }
            rows = (this.items.size() / cols) + (this.items.size() % cols > 0 ? 1 : 0);
            if (rows <= 0) {
                rows = 1;
            }
            height = (uiSprites[4].getHeight() + 5) * rows;
        }
        if (showMaybe) {
            return height + getMaybeListHeight(minWidth);
        }
        return height;
    }

    /**
     * Returns an [n][2] array, or null when there are no items. Item k gets rowStart + (k % cols)
     * * cell and colStart + (k / cols) * cell, with both axes stepping by the sprite width plus 5.
     * With 4 columns and a cell of 25, item 5 sits at rowStart+25, colStart+25.
     */
    public int[][] layoutItems(int rowStart, int colStart, int minWidth) {
        int[][] result = null;
        if (this.items.size() > 0) {
            int idx = 0;
            int itemSize = uiSprites[4].getWidth() + 5;
            int cols = minWidth / itemSize;
            if (cols <= 0) {
                cols = 1;
            }
            result = Log.createArray(this.items.size(), 2);
            for (int idx2 = 0; idx2 < result.length; idx2++) {
                result[idx2][0] = (idx % cols * itemSize) + rowStart;
                result[idx2][1] = (idx / cols * itemSize) + colStart;
                idx++;
            }
        }
        return result;
    }

    /**
     * Works like getListHeight for maybeItems, and adds one text line height plus 5 pixels when
     * the list is not empty.
     */
    public int getMaybeListHeight(int minWidth) {
        int height = 0;
        int rows = 0;
        if (this.maybeItems.size() > 0) {
            int cols = minWidth / (uiSprites[4].getWidth() + 5);
            if (cols <= 0) {
                cols = 1;
            }
            rows = (this.maybeItems.size() / cols) + (this.maybeItems.size() % cols > 0 ? 1 : 0);
            if (rows <= 0) {
                rows = 1;
            }
            height = ((uiSprites[4].getHeight() + 5) * rows) + GameManager.lineHeight + 5;
        }
        return height;
    }

    /**
     * Places maybeItems by the same rule as layoutItems.
     */
    public int[][] layoutMaybeItems(int rowStart, int colStart, int minWidth) {
        int[][] result = null;
        if (this.maybeItems.size() > 0) {
            int idx = 0;
            int itemSize = uiSprites[4].getWidth() + 5;
            int cols = minWidth / itemSize;
            if (cols <= 0) {
                cols = 1;
            }
            result = Log.createArray(this.maybeItems.size(), 2);
            for (int idx2 = 0; idx2 < result.length; idx2++) {
                result[idx2][0] = (idx % cols * itemSize) + rowStart;
                result[idx2][1] = (idx / cols * itemSize) + colStart;
                idx++;
            }
        }
        return result;
    }
}
