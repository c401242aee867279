/*
 * Draws a tiered badge with a number for one entry, and keeps one DamageNumber per id in
 * Player.effectMap under the id's decimal string. getOrCreate starts a new entry at value -150 and
 * maxValue 0, so draw paints nothing until maxValue is set above zero. A value between -150 and 0
 * (both exclusive) draws a plain rounded box instead of the badge.
 */
package game.entity;

import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.SpriteSheet;
import app.util.Font;
import app.util.Graphics;

public class DamageNumber {

    public long startTime;

    public int maxValue;
    public int value = 0;

    public byte kind;

    public void draw(Graphics g, int drawX, int drawY, int size) {
        
        int spriteSize = 32;
        SpriteSheet spriteSheet = HudOverlay.badgeSprite;
        // The drawn size is the smaller of size and 32; at 24 or less the smaller chip sheet is
        // used instead of the badge sheet.
        if (size <= spriteSize) {
            spriteSize = size;
        }
        if (spriteSize <= 24) {
            spriteSheet = HudOverlay.chipSprite;
        }
        if (this.maxValue > 0) {
            if (this.value > 0) {
                // Tier counts down as value grows: with maxValue 5000 the step is 1000, so value
                // 500 gives tier 4, 3000 gives tier 1 and 5000 gives tier -1, which skips the
                // sprite.
                int tier = 4 - this.value / (this.maxValue / 5);
                if (tier >= 0 && tier <= 5) {
                    g.drawRegion(spriteSheet.image,
                            (spriteSheet.frameWidth / 2) - (spriteSize / 2),
                            ((spriteSheet.frameWidth / 2) - (spriteSize / 2)) + (spriteSheet.frameHeight * tier),
                            spriteSize, spriteSize, 0, drawX, drawY, 0);
                }
                int integer = this.value / 1000;
                String text = "";
                // Values are shown in thousands: 2500 prints "2", while 750 prints "0.7" (one
                // decimal from the hundreds digit).
                if (integer == 0) {
                    text = "0." + (this.value % 1000 / 100);
                } else {
                    text = "" + integer;
                }
                int textOffset = spriteSize - 1;
                if (GameManager.isCompactLayout()) {
                    textOffset = -8;
                }
                // Last argument 2 is the same value ChatMessage uses for centered text, anchored
                // at the badge's horizontal middle.
                Font.defaultFont.drawString(g, text, drawX + (spriteSize / 2), drawY + textOffset, 2);
            } else if (this.value > -150) {
                g.setColor(0xFFEEEECC);
                g.fillRoundRect(drawX + 1, drawY + 1, spriteSize - 2, spriteSize - 2, 4, 4);
            }
        }
    }

    /**
     * Both the new-entry value of -150 and the plain-box range count as empty.
     */
    public boolean isEmpty() {
        return value <= 0;
    }

 
    public static DamageNumber getOrCreate(int id) {
        DamageNumber dn = (DamageNumber) Player.effectMap.get(id + "");
        if (dn == null) {
            dn = new DamageNumber();
            dn.value = -150;
            dn.maxValue = 0;
            dn.startTime = GameManager.lastTimeMillis;
            Player.effectMap.put(id + "", dn);
        }
        return dn;
    }
}
