/*
 * Each instance is one buff icon in the static buffQueue list. addBuff appends entries, and
 * setHidden and setIcon change every entry with a matching id. drawBuffs both draws the row and
 * removes dead entries as it goes. A duration of -1 marks a buff without a timer, which stays
 * until it is hidden. Timed buffs stay while MathUtil.formatTimeLeft returns non-empty text and
 * are dropped once it returns "".
 */
package app.ui;

import app.util.Font;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameItem2;

public class BuffBar
{
    public static ObjectList buffQueue = new ObjectList("vecBuff ServerBuff");
    public static int ICON_W = 16;
    public static int ICON_H = 16;

    /**
     * ID of status effect
     */
    short buffId;
    GameItem2 icon;
    long startTime;
    int duration;
    String text;
    boolean hidden;

    /**
     * Ids are not checked for duplicates. Adding the same id twice shows two icons, and the
     * setters then change both.
     */
    public static void addBuff(short buffId, GameItem2 item, long startTime, int duration)
    {
        BuffBar buff = new BuffBar();
        buff.buffId = buffId;
        buff.startTime = startTime;
        buff.duration = duration;
        buff.text = "";
        buff.icon = item;
        buff.hidden = false;
        buffQueue.addElement(buff);
    }

    public static void setHidden(short buffId, boolean hidden)
    {
        for (int i = 0; i < buffQueue.size(); ++i)
        {
            BuffBar buff = (BuffBar)buffQueue.elementAt(i);

            if ((buff != null) && (buff.buffId == buffId))
            {
                buff.hidden = hidden;
            }
        }
    }

    public static void setIcon(short buffId, GameItem2 buffIcon)
    {
        for (int i = 0; i < buffQueue.size(); ++i)
        {
            BuffBar buff = (BuffBar)buffQueue.elementAt(i);

            if ((buff != null) && (buff.buffId == buffId))
            {
                buff.icon = buffIcon;
            }
        }
    }

    public static void drawBuffs(Graphics graphics, int x, int y)
    {
        if (buffQueue.size() > 0)
        {
            for (int i = 0; i < buffQueue.size(); ++i)
            {
                boolean isAlive = false;
                BuffBar buff = (BuffBar)buffQueue.elementAt(i);

                if (buff.duration != -1)
                {
                    // The countdown text is recomputed on every draw, from startTime and duration.
                    buff.text = MathUtil.formatTimeLeft(buff.startTime, buff.duration, false);
                }

                // A timed buff stays while its text is non-empty, and its hidden flag is ignored.
                // A buff without a timer stays only while it is not hidden. Example: duration -1
                // with hidden true is removed.
                if (((buff.duration == -1) || (!buff.text.equals(""))) && ((buff.duration != -1) || (!buff.hidden)))
                {
                    isAlive = true;
                }

                if (!isAlive)
                {
                    buffQueue.removeElement(buff);
                    // Stepping i back after a removal keeps the element that moved into slot i
                    // from being skipped. It also packs the remaining icons with no gap.
                    --i;
                }
                else
                {
                    // Icons are ICON_W + 1 px apart: with ICON_W 16 the third icon starts at x +
                    // 34.
                    int iconX = x + ((ICON_W + 1) * i);
                    graphics.setColor(0xFF777677);
                    graphics.fillRect(iconX, y, ICON_W, ICON_H);

                    if (buff.icon != null)
                    {
                        buff.icon.drawItem(graphics, iconX, y, ICON_W, true, true);
                    }

                    if (!buff.text.equals(""))
                    {
                        // The remaining time is drawn just below the icon, at y + ICON_H.
                        Font.defaultFont.drawString(graphics, buff.text, iconX, (y + ICON_H), 0x02);
                    }
                }
            }
        }
    }
}
