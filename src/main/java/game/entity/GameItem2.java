/*
 * Models one game item and what the client does with it: drawing it into an inventory box,
 * building the rows of its detail popup, and finding, removing and sorting items in lists. Stat
 * and effect names come from the static tables itemTypes and effectTypes. loadItemTypes and
 * loadEffectTypes fill these from a DataInputStream, or request them through CommandSender when
 * given no stream. describeType and the row builders index into those tables, so the tables must
 * be loaded first. buildDetail and buildSimpleDetail turn the item's fields and stat arrays into
 * TextEntry rows on infoList, and every row-adding method recomputes listHeight. drawItem layers
 * the background, sprite, overlays, counts and the animated upgrade border from drawUpgradeEffect.
 */
package game.entity;

import app.battle.GameScreen;
import app.dialog.ContextMenu;
import app.dialog.InputDialog;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.ImageData;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;

import java.io.DataInputStream;

public class GameItem2 {
	/**
	 * Rows whose textIndex equals this value are the ones removeMarkers looks for and deletes from
	 * infoList.
	 */
	public static final byte MARKER_REMOVE = -10;
	/**
	 * Passed as the typeIndex of the bonus header row that buildDetail and buildSimpleDetail
	 * insert at the top of infoList.
	 */
	public static final byte MARKER_HEADER = -11;

	public byte type;
	public short id;
	public short subId;

	/**
	 * Filled by loadItemTypes and indexed by ItemDef id in describeType, addLine and addItemLines;
	 * those methods fail while it is still null.
	 */
	public static ItemDef[] itemTypes;
	/**
	 * Filled by loadEffectTypes; addEffectLines reaches it through the index returned by
	 * ShopItem.indexOfType.
	 */
	public static ShopItem[] effectTypes;
	public byte imageIndex;
	public byte tier;
	public byte rarity;
	public short level;
	public short upgradeLevel;
	public short baseStat;
	public short statP;
	public short starLevel;
	public short statR;
	public short mpLimit;
	public int bonus;
	public int hpValue;
	public int mpValue;
	public int minStat;
	public int maxStat;
	public int buffValue;
	public int refValue;
	public int duration;
	public byte slotCount;
	public byte category;
	public byte subType;
	public boolean hasCharge;
	public boolean autoUse;
	public boolean hidden;
	public boolean locked;
	public boolean inQuickBar;
	public int slotIndex;
	public static final byte KIND_13 = 13;
	public static final byte KIND_76 = 76;
	public static final byte KIND_15 = 15;
	public static final byte KIND_0 = 0;
	public static final byte KIND_1 = 1;
	public static final byte KIND_2 = 2;
	public static final byte KIND_3 = 3;
	public static final byte KIND_4 = 4;
	public static final byte SUB_0 = 0;
	public static final byte SUB_1 = 1;
	public static final byte SUB_2 = 2;
	public short currentExp;
	public short maxExp;
	public static final short SIZE_69 = 69;
	public static final short SIZE_68 = 68;
	public static final short SIZE_209 = 209;
	public static final byte MODE_0 = 0;
	public static final byte MODE_1 = 1;
	public static final byte MODE_2 = 2;
	public static ImageData itemCache = new ImageData();
	public static ImageData slotPool = new ImageData();
	public static ImageData effectPool = new ImageData();
	public static ImageData bufferPool = new ImageData();
	public GameItem2() {
		
	}

	public GameItem2(byte type, short id, short subId) {
		this.type = type;
		this.id = id;
		this.subId = subId;

	}

	/**
	 * Maps 0 to 5, 3 to 6, 2 to 3 and every other value to 4; toSubCategory maps these back, so
	 * types 0 to 3 survive the round trip.
	 */
	public static byte toCategory(byte type) {
		return (byte) (type == 0 ? 5 : type == 3 ? 6 : type == 2 ? 3 : 4);
	}

	public static byte toSubCategory(byte type) {
		return (byte) (type == 5 ? 0 : type == 6 ? 3 : type == 3 ? 2 : 1);
	}

	public Image owner;

	public void setOwner(Image owner) {
		this.owner = owner;
	}

	/**
	 * Only type 5 items have a sprite here: the owner image if one was set, otherwise the group
	 * 2000 cache entry keyed by variant. On an exception it prints the trace and returns null, and
	 * drawItem then falls back to the tile strip.
	 */
	public ImageFrame getSprite() {
		if (type == 5) {
			try {

				return owner == null ? SpriteCache.getSpriteEntry(
						(byte) 2, variant, SpriteCache.cacheGroup2000)
						: new ImageFrame(owner);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;
	}

	public void drawStars(Graphics g, int x, int y, int clipWidth) {
		// Frames are stepped one pixel less than their width so they overlap; with frameWidth 8
		// and slotCount 3 they land at x, x+7 and x+14, and labelText starts at x+22.
		int width = HudOverlay.gaugeSprite.frameWidth - 1;
		for (int i = 0; i < this.slotCount; i++) {
			HudOverlay.gaugeSprite.drawFrame(this.imageIndex, x + width * i, y + 1, 0,
					g);
		}

		HudOverlay.fontFor(this.imageIndex, 1).drawString(g, this.labelText, x + 1
				+ (width * this.slotCount), y, clipWidth);
	}

	public void drawItem(Graphics g, int x, int y, int boxSize,
			boolean highlight, boolean showSprite) {
		// Sprites and the charge icon are placed at the box center, while counts are placed
		// against the bottom-right corner.
		int centerX = x + (boxSize / 2);
		int centerY = y + (boxSize / 2);
		ImageFrame sprite = getSprite();
		// The colored background is drawn first so that the sprite and overlays paint over it.
		if (type == 3 && highlight && rarity < 5) {
			g.setColor(HudOverlay.colorForType(imageIndex));
			g.fillRect(x + 1, y + 1, boxSize - 2, boxSize - 2);

		}
		if (sprite != null && sprite.image != null)
			g.drawImage(sprite.image, centerX, centerY, 3);
		else
			HudOverlay.drawTileStrip(g, -1, centerX, centerY);
		if (!hidden) {

			g.drawImage(HudOverlay.spriteButtonOn, x + 1,
					y + 1, 0);
		}
		// For type 3, rarity 1 to 4 is compared with the player's job; a marker goes in the
		// bottom-right corner on a mismatch and is skipped while there is no player.
		if (type == 3 && rarity > 0 && rarity < 5) {

			if (GameScreen.player != null
					&& GameScreen.player.job != rarity) {

				HudOverlay.barTrackSprite.drawFrame(1, x + boxSize - 1
						- HudOverlay.barTrackSprite.frameWidth, y + boxSize - 1
						- HudOverlay.barTrackSprite.frameHeight, 0, g);

			}

		}
		if (showSprite) {
			if (type == 5) {
				Font.defaultFont.drawString(g, "" + this.nameText, x
						+ boxSize - 2, y + boxSize - GameManager.lineHeight
						+ 4, 1);
			} else if (type != 3) {

				// With hasCharge the count is shown from 0 up, and a level of 0 also draws the
				// charge icon; without it the count needs at least 2. Example: upgradeLevel 1
				// shows "1" only when hasCharge is set.
				boolean show = false;
				if (hasCharge) {
					if (upgradeLevel == 0) {
						g.drawRegion(HudOverlay.spriteFrameRight,
								0, 0, 16, 16, 0, centerX,
								centerY, 3);
					}
					show = true;
				}
				if (upgradeLevel >= (show ? 0 : 2)) {
					Font.defaultFont.drawString(g, ""
							+ MathUtil.formatThousands(upgradeLevel), x
							+ boxSize - 2, y + boxSize - GameManager.lineHeight
							+ 4, 1);
				}

			}
		}

		if (this.starLevel > 0 && type == 3) {

			// Odd star levels get one particle train and even ones get two, in the color set that
			// HudOverlay.toTypeIndex picks.
			byte effectType = HudOverlay.toTypeIndex(this.starLevel);

			drawUpgradeEffect(x + 1, y + 1, boxSize - 2,
					(this.starLevel % 2 == 0 ? 2 : 1), effectType, g);
		}
	}

	public void drawLevelBadge(Graphics g, int x, int y, int unused1,
			int unused2, byte type) {
		// The parameter type only chooses the font; the field this.type decides between the "Lv."
		// star text for type 3 and the plain upgrade count.
		ImageFrame sprite = getOverlaySprite();
		if (sprite != null && sprite.image != null)
			g.drawImage(sprite.image, x, y, 3);
		else
			HudOverlay.drawTileStrip(g, -1, x, y);
		if (this.type == 3) {
			HudOverlay.fontFor(type, 0).drawString(g, "Lv."
					+ this.starLevel, x + ContextMenu.itemWidth / 2 - 2,
					y + ContextMenu.itemWidth / 2 - 9 - 2, 1);
		} else if (this.upgradeLevel > 0) {
			HudOverlay.fontFor(type, 0).drawString(g, ""
					+ this.upgradeLevel, x + ContextMenu.itemWidth / 2 - 2,
					y + ContextMenu.itemWidth / 2 - 9 - 2, 1);
		}
	}

	/**
	 * Pixel size of each of the six particles in an effect trail, leading particle first;
	 * drawUpgradeEffect also uses each index as a column of HudOverlay.colorShades, so each color
	 * set needs at least six shades.
	 */
	int[] slotWeights = new int[] { 2, 1, 1, 1, 1, 1 };

	// Position of a particle running clockwise along the border of a square of side space.
	private int effectOffsetX(int frame, int space, int min) {
		// Example with space 10 and min 1: cycles 0 to 9 give x 0 to 9 along the top, 10 to 19
		// give 9 on the right, 20 to 29 give 9 down to 0 along the bottom, and 30 to 39 give 0 on
		// the left. A space of 0 throws ArithmeticException, which drawUpgradeEffect catches.
		int cycle = frame % (space * 4);
		return cycle >= 0 && cycle < space ? cycle % space : space <= cycle
				&& cycle < space * 2 ? space - min : space * 2 <= cycle
				&& cycle < space * 3 ? space - cycle % space - min : 0;
	}

	private int effectOffsetY(int frame, int space, int min) {
		// Same cycle as effectOffsetX: y is 0 along the top, grows with the cycle on the right, is
		// space minus min along the bottom and shrinks back on the left.
		int cycle = frame % (space * 4);
		return cycle >= 0 && cycle < space ? 0 : space <= cycle
				&& cycle < space * 2 ? cycle % space : space * 2 <= cycle
				&& cycle < space * 3 ? space - min : space - cycle % space - min;
	}

	/**
	 * Draws up to four trains of particles circling the box border. Each train is shifted by a
	 * fraction of the perimeter: the second by 2×space, the third by space and the fourth by
	 * 3×space. With all four trains and space 30, the heads sit 0, 60, 30 and 90 steps along the
	 * 120-step loop, which are even quarters.
	 */
	public void drawUpgradeEffect(int x, int y, int space, int limit,
			int colorSet, Graphics g) {
		try {
			for (int i = 0; i < slotWeights.length; i++) {
				// min pulls large particles back inside the square: a 2-pixel particle uses 2, a
				// 1-pixel particle uses 1.
				int min = slotWeights[i] > 1 ? slotWeights[i] / 2 + 1 : 1;
				// Each later particle lags 4 frames behind the one before it, so the six form a
				// trail behind the larger head.
				int px = x
						+ effectOffsetX(GameManager.frameCounter * 1 - i * 4, space,
								min);
				int py = y
						+ effectOffsetY(GameManager.frameCounter * 1 - i * 4, space,
								min);
				g.setColor(HudOverlay.colorShades[colorSet][i]);
				g.fillRect(px, py, slotWeights[i], slotWeights[i]);
			}
			if (limit > 1) {
				for (int i = 0; i < slotWeights.length; i++) {
					int min = slotWeights[i] > 1 ? slotWeights[i] / 2 + 1 : 1;
					int px = x
							+ effectOffsetX((GameManager.frameCounter - space * 2)
									* 1 - i * 4, space, min);
					int py = y
							+ effectOffsetY((GameManager.frameCounter - space * 2)
									* 1 - i * 4, space, min);
					g.setColor(HudOverlay.colorShades[colorSet][i]);
					g.fillRect(px, py, slotWeights[i], slotWeights[i]);
				}
			}
			if (limit > 2) {
				for (int i = 0; i < slotWeights.length; i++) {
					int min = slotWeights[i] > 1 ? slotWeights[i] / 2 + 1 : 1;
					int px = x
							+ effectOffsetX((GameManager.frameCounter - space)
									* 1 - i * 4, space, min);
					int py = y
							+ effectOffsetY((GameManager.frameCounter - space)
									* 1 - i * 4, space, min);
					g.setColor(HudOverlay.colorShades[colorSet][i]);
					g.fillRect(px, py, slotWeights[i], slotWeights[i]);
				}
			}
			if (limit > 3) {
				for (int i = 0; i < slotWeights.length; i++) {
					int min = slotWeights[i] > 1 ? slotWeights[i] / 2 + 1 : 1;
					int px = x
							+ effectOffsetX((GameManager.frameCounter - space * 3)
									* 1 - i * 4, space, min);
					int py = y
							+ effectOffsetY((GameManager.frameCounter - space * 3)
									* 1 - i * 4, space, min);
					g.setColor(HudOverlay.colorShades[colorSet][i]);
					g.fillRect(px, py, slotWeights[i], slotWeights[i]);
				}
			}
		} catch (Exception e) {
			Log.print("err paint eff upgrade:");
			e.printStackTrace();
		}
	}

	public ImageFrame getOverlaySprite() {
		ImageFrame cached = null;
		// Each assignment keeps the previous result unless its own type matches: type 3 uses group
		// 3000, 4 uses group 2000 and 6 uses group 9000. Any other type yields null.
		cached = type == 3 ? SpriteCache.getSpriteEntry(
				(byte) 3, variant, SpriteCache.cacheGroup3000) : null;
		cached = type == 4 ? SpriteCache.getSpriteEntry(
				(byte) 2, variant, SpriteCache.cacheGroup2000) : cached;
		cached = type == 6 ? SpriteCache.getSpriteEntry(
				(byte) 9, variant, SpriteCache.cacheGroup9000) : cached;
		return cached;
	}

	public void showTooltip(int y) {
		// The dialog is built from the coin-sell button's label and action, titled with nameText,
		// and kept in GameManager.secondaryDialog.
		Widget dialog = new Widget(InputDialog.coinSellButton.label, InputDialog.coinSellButton.actionType,
				y);
		GameManager.secondaryDialog = GameManager.showDialog(Strings.titlePrefix
				+ " " + this.nameText + " (" + Strings.levelLabel + " " + Strings.countLabel + ")",
				dialog, true, Strings.okLabel, 8);
	}

	public void resetMode(byte mode) {

	}

	public ObjectList getInfoList(byte type) {

		return null;
	}

	public ObjectList getInfoForIndex(int index) {

		return null;
	}

	public ObjectList getDetailList(byte type) {

		return null;
	}

	/**
	 * A null item gives null; any other item gives a new empty list.
	 */
	public static ObjectList buildInfo(GameItem2 item) {
		ObjectList objectList = new ObjectList("main item getInfoSS");
		if (item == null) {
			return null;
		}
		return objectList;
	}

	/**
	 * nameText is drawn as the corner text of type 5 items, and labelText follows the gauge frames
	 * in drawStars.
	 */
	public String nameText = "";
	public String descText = "";
	public String extraText = "";
	public String labelText = "";
	/**
	 * Rows of the detail popup, in display order; listHeight is derived from its size.
	 */
	public ObjectList infoList = new ObjectList("vecInfo");

	public static String describeType(ItemDef attr) {
		// Returns the literal text "null" for a null attribute or an id past the table end;
		// otherwise the description is followed by the value, formatted with that type's grade.
		return attr != null && attr.id < itemTypes.length ? (itemTypes[attr.id].desc
				+ " " + formatValue(attr.value, itemTypes[attr.id].grade))
				: "null";
	}

	public static void removeMatching(byte type, short subId,
			ObjectList itemList, byte mode) {
		for (int i = 0; i < itemList.size(); i++) {
			GameItem2 item = (GameItem2) itemList.get(i);

			// Matches on type and subId, not id. In mode 0 the item is also cleared from
			// auto-potion use and from the InventoryManager before it leaves the list.
			if (item != null && item.type == type && item.subId == subId) {
				if (mode == 0) {
					Player.resetAutoPotion(item);
					InventoryManager.removeItem(item);
				}
				itemList.remove(item);
				// Removal shifts the next element into slot i, so the index steps back to check it
				// rather than skip it.
				i--;
			}
		}
	}

	public static GameItem2 findItem(byte type, short id, ObjectList itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			GameItem2 item = (GameItem2) itemList.get(i);
			// Returns the first match; elements are read without a null check, so the list must
			// not hold nulls.
			if (item.type == type && item.id == id) {
				return item;
			}
		}

		return null;
	}

	public static GameItem2 findItemBySub(byte type, short subId,
			ObjectList itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			GameItem2 item = (GameItem2) itemList.get(i);

			if (item.type == type && item.subId == subId) {
				return item;
			}
		}

		return null;
	}

	public static void loadItemTypes(DataInputStream stream, boolean updateSave) {
		// With no stream, the table is requested through CommandSender with data code 2 and
		// nothing is read.
		if (stream == null) {
			CommandSender.getInstance().sendGetData(
					(byte) 2);
		} else {
			try {
				// Record layout: a short count, then per entry a byte, two UTF strings and two
				// bytes.
				short count = stream.readShort();
				itemTypes = new ItemDef[count];
				for (int i = 0; i < count; i++) {
					byte categoryId = stream.readByte();
					String desc = stream.readUTF();
					String name = stream.readUTF();
					byte category = stream.readByte();
					byte quality = stream.readByte();
					itemTypes[i] = new ItemDef(categoryId, desc,
							name, category, quality);
				}
				// Read errors are swallowed, so after a failure itemTypes keeps the entries read
				// so far, with nulls after them, and this flag stays unset.
				CommandSender.getInstance().loadedFlags[2] = true;
				if (updateSave) {
					SaveData.saveShortValue(
							CommandSender.itemTypesKey,
							"verdataNameAttribute");
				}
			} catch (Exception e) {
			}
		}
	}

	public static void loadEffectTypes(DataInputStream stream, boolean updateSave) {
		// Same flow as loadItemTypes with data code 10; each record is a short, a UTF string and
		// two bytes.
		if (stream == null) {
			CommandSender.getInstance().sendGetData(
					(byte) 10);
		} else {
			try {
				short count = stream.readShort();
				effectTypes = new ShopItem[count];
				for (int i = 0; i < count; i++) {
					short categoryId = stream.readShort();
					String desc = stream.readUTF();
					byte name = stream.readByte();
					byte effectId = stream.readByte();
					effectTypes[i] = new ShopItem(categoryId, desc,
							name, effectId);
				}
				CommandSender.getInstance().loadedFlags[10] = true;
				if (updateSave) {
					SaveData.saveShortValue(
							CommandSender.effectTypesKey,
							"verdataEff");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The grade picks the scale: 0 prints the raw value, 1 prints tenths as a percent (125 gives
	 * "12,5%", 120 gives "12%"), 2 prints hundredths as a percent with two decimals (1205 gives
	 * "12,05%") and 10 prints tenths of seconds (35 gives "3,5s"). Any other grade gives an empty
	 * string.
	 */
	public static String formatValue(int value, byte grade) {
		String text = "";
		if (grade == 0) {
			text = text + value;
		} else if (grade == 1) {
			text = text
					+ (value / 10 + (MathUtil.abs(value) % 10 > 0 ? ","
							+ MathUtil.abs(value) % 10 : "")) + "%";
		} else if (grade == 2) {
			text = text
					+ (value / 100 + (MathUtil.abs(value) % 100 > 0 ? ","
							+ (MathUtil.abs(value) % 100 < 10 ? "0" : "")
							+ MathUtil.abs(value) % 100 : "")) + "%";
		} else if (grade == 10) {
			text = text + (value / 10) + (MathUtil.abs(value) % 10 > 0 ? "," + MathUtil.abs(value) % 10:"")+ "s";
		}

		return text;
	}

	public static String getTypeLabel(byte type) {
		String label = "";
		try {
			// An out-of-range index or a missing table gives an empty label rather than an
			// exception.
			label = Strings.typeLabels[type];
		} catch (Exception e) {
		}
		return label;
	}

	public void addLine(short index, int value, int topPad) {
		String text = itemTypes[index].desc + " ";
		// Stores the raw value and category with the description, leaving value formatting to
		// TextEntry.
		infoList.add(new TextEntry(index, value, text,
				itemTypes[index].category, topPad));
		updateListHeight();
	}

	public void addEffectLines(short index, short value, short bonus,
			int marginLeft, int vInset) {
		// An effect id not found by indexOfType adds no rows.
		int effectIdx = ShopItem.indexOfType(index);
		if (effectIdx != -1) {
			// Example: value 150 with a grade-1 level and bonus 50 gives "15% <name> <duration>
			// 5s". The duration part is left out when bonus is 0 or less.
			String firstLine = formatValue(value, effectTypes[effectIdx].level)
					+ " "
					+ effectTypes[effectIdx].name
					+ (bonus > 0 ? " " + Strings.durationLabel + " "
							+ formatValue(bonus, (byte) 10) : "");
			// The line is wrapped to two pixels less than the margin, and each wrapped piece
			// becomes its own row in the effect's color kind.
			String[] wrapped = Font.FontMetrics.wrap(firstLine,
					marginLeft - 2);
			for (int i = 0; i < wrapped.length; i++) {
				addTextRow(wrapped[i], effectTypes[effectIdx].kind,
						vInset);
			}
			updateListHeight();
		}

	}

	public void addItemLines(byte typeIndex, short index, short value,
			int marginLeft, int vInset) {
		// The index goes straight into itemTypes, unlike addEffectLines, so it must already be a
		// valid table index.
		String valueText = formatValue(value, itemTypes[index].grade);
		String label = getTypeLabel(typeIndex);
		String line = valueText + " " + itemTypes[index].desc + " " + label;
		String[] wrapped = Font.FontMetrics.wrap(line, marginLeft - 2);
		for (int i = 0; i < wrapped.length; i++) {
			addTextRow(wrapped[i], itemTypes[index].category, vInset);
		}
		updateListHeight();
	}

	public void addTextRow(String text, byte kind, int topPad) {
		infoList.add(new TextEntry(-1, 0, text, kind, topPad));
		updateListHeight();
	}

	public void addRow(int kind, String label, String value, byte typeIndex,
			int reqLevel) {
		infoList.add(new TextEntry(-1, kind, label, value, typeIndex,
				reqLevel, null, 1, 0));
		updateListHeight();
	}

	public void addHeaderRow(byte typeIndex, String label, byte kind, int min,
			byte flags, int level) {
		// Inserting at position 0 puts the header above rows added earlier; when level is above 0
		// a second row goes to position 1, just below it.
		infoList.insert(new TextEntry(typeIndex, label, kind, min,
				HudOverlay.iconFrame, 1, flags), 0);
		if (level > 0) {
			infoList.insert(new TextEntry(-1, level, Strings.rowLabel, "", kind,
					3, HudOverlay.iconFrame, 1, flags), 1);
		}
		updateListHeight();
	}

	public void removeMarkers() {
		for (int i = 0; i < infoList.size(); i++) {
			TextEntry entry = (TextEntry) infoList.get(i);
			if (entry != null && entry.textIndex == MARKER_REMOVE) {
				infoList.remove(entry);
			}
		}

	}

	public void updateListHeight() {
		// Example: 5 rows with a lineHeight of 12 give 60; until the first row is added the height
		// stays at its initial 40.
		this.listHeight = infoList.size() * GameManager.lineHeight;
	}

	public int listHeight = 40;

	/**
	 * In-place selection sort by ascending sortKey, returning the same list. The inner scan runs
	 * from the end and moves only on a strictly smaller key, so among equal minimums the one with
	 * the highest index is chosen. Any comparison involving a null leaves best unchanged.
	 */
	public static ObjectList sortByPriority(ObjectList items) {
		int count = items.size();
		for (int i = 0; i < count - 1; i++) {
			int best = i;
			for (int j = count - 1; j > i; j--) {
				GameItem2 current = (GameItem2) items
						.get(best);
				GameItem2 candidate = (GameItem2) items
						.get(j);
				best = (current != null && candidate != null && candidate.sortKey < current.sortKey) ? j
						: best;
			}
			if (best != i) {
				MathUtil.exchange(items, i, best);
			}
		}

		return items;
	}

	/**
	 * Same selection sort as sortByPriority, keyed on id.
	 */
	public static ObjectList sortById(ObjectList items) {
		int count = items.size();
		for (int i = 0; i < count - 1; i++) {
			int best = i;
			for (int j = count - 1; j > i; j--) {
				GameItem2 current = (GameItem2) items
						.get(best);
				GameItem2 candidate = (GameItem2) items
						.get(j);
				best = (current != null && candidate != null && candidate.id < current.id) ? j
						: best;
			}
			if (best != i) {
				MathUtil.exchange(items, i, best);
			}
		}

		return items;
	}

	public short sortKey = 0;
	/**
	 * Key for the sprite cache lookups in getSprite and getOverlaySprite.
	 */
	public short variant = -1;
	public boolean dirty = false;

	public void addWrapped(String content, boolean showQuantity) {
		String label = Strings.bonusHeader;
		// Layout: the bonus header row in color 6, then the wrapped content in color 0.
		String[] lines = Font.FontMetrics.wrap(content,
				ContextMenu.popupWidth - 2);
		addTextRow(label, (byte) 6, 1);
		for (int i = 0; i < lines.length; i++) {
			addTextRow(lines[i], (byte) 0, 0);
		}

		// The quantity row is left out only when showQuantity is set and upgradeLevel is 1 or
		// less; for example, showQuantity with 3 still adds "…: 3".
		if (!showQuantity || upgradeLevel > 1)
			addTextRow(Strings.quantityLabel + ": " + upgradeLevel,
					(byte) 0, 0);
	}

	public void setData(ItemDef[] mainItems, ShopItem[] effects,
			ItemDef[] bonusItems) {
		// Only the array references are stored, so later changes to the caller's arrays show
		// through.
		this.primaryStats = mainItems;
		this.effects = effects;
		this.secondaryStats = bonusItems;
	}

	public ItemDef[] primaryStats;
	public ShopItem[] effects;
	public ItemDef[] secondaryStats;

	/**
	 * Row order: the bonus header inserted at the top, a grade row when rarity 1 to 4 is not the
	 * player's job, the wrapped description and the quantity row. Only when mainItems is non-null
	 * does it go on to the level row, the gain row and the stat, effect and bonus rows, ending
	 * with the note row.
	 */
	public void buildDetail(String desc, ItemDef[] mainItems,
			ShopItem[] effects, ItemDef[] bonusItems) {
		String label = "";
		int headerColor = 4;
		if (bonus > 0) {
			addHeaderRow(MARKER_HEADER, bonus + "",
					(byte) 5, 1, (byte) 0, 0);
		}
		if (rarity < 5 && rarity > 0 && !Player.isSameJob(rarity)) {
			addTextRow(Strings.gradeLabels[rarity], (byte) 6, 0);
		}

		String[] lines = Font.FontMetrics.wrap(desc,
				ContextMenu.popupWidth - 2);
		for (int i = 0; i < lines.length; i++) {
			addTextRow(lines[i], (byte) 0, 0);
		}

		// The quantity row is dropped only for a locked item whose upgradeLevel is 1 or less.
		if (!locked || upgradeLevel > 1)
			addTextRow(Strings.quantityLabel + ": " + upgradeLevel,
					(byte) 0, 0);
		if (mainItems != null) {
			if (rarity < 5 && rarity > 0 && !Player.isSameJob(rarity)) {
				addTextRow(Strings.gradeLabels[rarity], (byte) 6, 0);
			}
			if (level > 0) {
				// Color 4 means the requirement is met and 6 means it is not; for example, level
				// 20 against a level 18 player gives 6. GameScreen.player must exist whenever
				// level is above 0.
				headerColor = level <= GameScreen.player.level ? 4 : 6;
				// For subType 2 the requirement is checked against guild rank instead, and a
				// player without a guild always gets color 6.
				if (subType == 2) {
					label = Strings.prefixLabel + " ";
					if (GameScreen.player.guildInfo != null) {
						headerColor = level <= GameScreen.player.guildInfo.rank ? 4
								: 6;
					} else {
						headerColor = 6;
					}
				}
				addTextRow(label + Strings.levelPrefix + "."
						+ level, (byte) headerColor, 0);
			}

			if (Potion.isTypeSpecial(category)) {
				addTextRow(Strings.gainLabel
						+ " "
						+ refValue
						+ " " + Strings.gainSuffix + ".", (byte) 6, 0);
			}
			if (mainItems != null) {
				for (int i = 0; i < mainItems.length; i++) {
					addLine(mainItems[i].id, mainItems[i].value,
							3);
				}
			}
			addEffects(effects);

			addStats(bonusItems);
			if (!hidden) {
				addTextRow("(" + Strings.noteLabel + ")",
						(byte) 6, 1);
			}
		}

	}

	/**
	 * Works like buildDetail but reads descText, adds no quantity row and adds the stat rows
	 * whether or not armorItems is null. It ends with an experience row such as "…:30/100" when
	 * maxExp is above 0.
	 */
	public void buildSimpleDetail(ItemDef[] armorItems,
			ShopItem[] effects, ItemDef[] statItems) {
		String label = "";
		int headerColor = 4;
		if (bonus > 0) {
			addHeaderRow(MARKER_HEADER, bonus + "",
					(byte) 5, 1, (byte) 0, 0);
		}
		if (rarity < 5 && rarity > 0 && !Player.isSameJob(rarity)) {
			addTextRow(Strings.gradeLabels[rarity], (byte) 6, 0);
		}
		String[] lines = Font.FontMetrics.wrap(descText,
				ContextMenu.popupWidth - 2);
		for (int i = 0; i < lines.length; i++) {
			addTextRow(lines[i], (byte) 0, 0);
		}

		if (level > 0) {
			headerColor = level <= GameScreen.player.level ? 4 : 6;
			if (subType == 2) {
				label = Strings.prefixLabel + " ";
				if (GameScreen.player.guildInfo != null) {
					headerColor = level <= GameScreen.player.guildInfo.rank ? 4
							: 6;
				} else {
					headerColor = 6;
				}
			}
			addTextRow(label + Strings.levelPrefix + "." + level,
					(byte) headerColor, 0);
		}

		if (armorItems != null) {
			for (int i = 0; i < armorItems.length; i++) {
				addLine(armorItems[i].id, armorItems[i].value,
						3);
			}
		}
		addEffects(effects);

		addStats(statItems);
		if (!hidden) {
			addTextRow("(" + Strings.noteLabel + ")", (byte) 6,
					1);
		}

		if (maxExp > 0) {
			addTextRow(Strings.expLabel + ":" + currentExp + "/"
					+ maxExp, (byte) 5, 1);
		}
	}

	public void addEffects(ShopItem[] effectsList) {
		if (effectsList != null) {
			for (int i = 0; i < effectsList.length; i++) {
				ShopItem attr = effectsList[i];
				// min is shown as the effect value and max as its duration; every element must be
				// non-null.
				addEffectLines(attr.id, attr.min, attr.max,
						ContextMenu.popupWidth, 0);
			}
		}

	}

	public void addStats(ItemDef[] stats) {
		if (stats != null) {
			for (int i = 0; i < stats.length; i++) {
				ItemDef attr = stats[i];
				// Each stat's type picks the trailing label from Strings.typeLabels.
				addItemLines(attr.type, attr.id, attr.value,
						ContextMenu.popupWidth, 0);
			}
		}

	}

	public ObjectList getMergeCandidates() {
		// Builds a new list on each call from type 3 inventory items with maxExp above 0, filtered
		// by this item's category. Category 14 takes any such item, 11 needs subType 3, 12 needs
		// subType 1 or 4 and 13 needs subType 6 or 7. Any other category yields an empty list.
		ObjectList candidates = new ObjectList();
		for (int i = 0; i < Player.inventoryList.size(); i++) {
			GameItem2 item = (GameItem2) Player.inventoryList
					.get(i);

			if (item != null && item.type == 3 && item.maxExp > 0) {
				if (this.category == 14) {
					candidates.add(item);
				} else if (this.category == 11) {
					if (item.subType == 3) {
						candidates.add(item);
					}
				} else if (this.category == 12) {
					if (item.subType == 1 || item.subType == 4) {
						candidates.add(item);
					}
				} else if (this.category == 13) {
					if (item.subType == 6 || item.subType == 7) {
						candidates.add(item);
					}
				}
			}
		}

		return candidates;
	}

}
