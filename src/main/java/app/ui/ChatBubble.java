/*
 * Moves a guide avatar, an NpcCharacter, to a character or a screen point and has it speak a queue
 * of messages. One class serves two roles: the controller instance holds the queue, the avatar and
 * the motion state, and each queued entry is another ChatBubble carrying only its text, optional
 * list, extra value, status and fromChat flag. Either show overload queues an entry and starts
 * movement. tick moves the avatar and, once it is within 30 px, delivers the head entry and waits
 * for it to finish. With the queue empty, tick settles; after 1 s the avatar flies above the
 * camera and hide ends the run, unless show was given isShort.
 */
package app.ui;

import app.battle.GameScreen;
import app.battle.GameScreen2;
import app.game.GameManager;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameCharacter;
import game.entity.NpcCharacter;

public class ChatBubble
{
    public int lineCount;
    public String[] lines;
    public int width;
    public int height;
    public int padding;

    short iconSize;
    /**
     * Set once the avatar is within 30 px of its target; messages are delivered only while it is
     * true.
     */
    public boolean waiting;
    public boolean shown;
    public boolean active;
    /**
     * Becomes true when the queue runs empty and starts the exit phase, which is timed from
     * lastTime.
     */
    public boolean settled;
    /**
     * While true, the next show builds a new avatar. hide sets it again.
     */
    public boolean dirty;
    /**
     * Holds the isShort argument of show. When set, the avatar stays in place after the queue
     * empties instead of flying off.
     */
    public boolean flag;
    public boolean flagTwo;
    public boolean visible;
    public int maxAlpha;
    public ObjectList messages;
    public ChatBubble currentEntry;
    /**
     * On entries, -1 means not yet delivered and tick changes it to 0 when it hands the text to
     * the avatar.
     */
    public byte status;
    public int targetX;
    public int targetY;
    /**
     * velX, velY, accX and accY drive animate's fixed-point easing. The accumulators keep 4
     * fractional bits between calls.
     */
    public int velX;
    public int velY;
    public int accX;
    public int accY;
    /**
     * Exit point recorded when the queue empties: the avatar's x at that moment and 60 px above
     * the camera top.
     */
    public int startX;
    public int startY;
    public long lastTime;
    public NpcCharacter avatar;

    GameCharacter target;
    public String text;
    ObjectList pending;
    int extra;
    boolean fromChat;

    /**
     * World point used as the target when show gets no owner.
     */
    int anchorX = 0;
    int anchorY = 0;

    /**
     * The controller constructor leaves status at 0. Only the entry constructors mark an entry
     * undelivered with -1.
     */
    public ChatBubble() {
        iconSize = 50;
        waiting = false;
        shown = false;
        active = false;
        settled = true;
        dirty = true;
        flag = false;
        flagTwo = false;
        visible = true;
        maxAlpha = 100;
        messages = new ObjectList("vecMess");
        pending = new ObjectList();
    }

    public ChatBubble(String text)
    {
        iconSize = 50;
        waiting = false;
        shown = false;
        active = false;
        settled = true;
        dirty = true;
        flag = false;
        flagTwo = false;
        visible = true;
        maxAlpha = 100;
        messages = new ObjectList("vecMess");
        pending = new ObjectList();
        this.text = text;
        status = -1;
    }

    public ChatBubble(String text, ObjectList data, int extra)
    {
        iconSize = 50;
        waiting = false;
        shown = false;
        active = false;
        settled = true;
        dirty = true;
        flag = false;
        flagTwo = false;
        visible = true;
        maxAlpha = 100;
        messages = new ObjectList("vecMess");
        pending = new ObjectList();
        this.text = text;
        pending = data;
        this.extra = extra;
        status = -1;
    }

    /**
     * Empties an entry's content: text, pending list and extra.
     */
    public void clear()
    {
        text = "";
        pending.removeAllElements();
        extra = 0;
    }

    public void show(String message, GameCharacter owner, boolean isShort)
    {
        // The check runs before the add, so the queue holds at most 11 entries. Example: at 11
        // entries, one show drops the oldest and adds the new one, leaving 11.
        if (messages.size() > 10)
        {
            messages.removeElementAt(0);
        }

        currentEntry = new ChatBubble(message);
        // Entries from this overload are delivered through speech; the other overload uses
        // setChat.
        currentEntry.fromChat = false;

        if (owner != null)
        {
            target = owner;
        }
        else
        {
            target = null;
            // With no owner, the avatar heads for the screen centre, 30 px below it, given in
            // world coordinates through the camera.
            this.anchorX = (GameScreen2.camera.x + GameManager.halfWidth);
            this.anchorY = (GameScreen2.camera.y + GameManager.halfHeight) + 30;
        }

        // An avatar is built only on the first show or after hide, so repeated shows reuse it. It
        // spawns 20 px up and left of the camera.
        if (dirty)
        {
            avatar = new NpcCharacter(iconSize, -1000, (byte)2, (byte)1, (short)0, Strings.labels[6], (byte)-1, "1,5", null, "", null, (GameScreen2.camera.x - 20), (GameScreen2.camera.y - 20), false);

            avatar.name = Strings.avatarName;
            avatar.forceDraw = true;
            dirty = false;
            avatar.frozen = true;
        }

        visible = true;
        active = true;
        waiting = false;
        settled = false;
        flag = isShort;
        flagTwo = false;
        messages.addElement(currentEntry);
    }

    /**
     * Entries queued here carry a list and an extra value, and tick delivers them through
     * setInfoList instead of plain speech.
     */
    public void show(GameCharacter owner, boolean isShort, String message, ObjectList data, int extra)
    {
        if (messages.size() > 10)
        {
            messages.removeElementAt(0);
        }

        currentEntry = new ChatBubble(message, data, extra);
        currentEntry.fromChat = true;

        if (owner != null)
        {
            target = owner;
        }
        else
        {
            target = null;
            this.anchorX = (GameScreen2.camera.x + GameManager.halfWidth);
            this.anchorY = (GameScreen2.camera.y + GameManager.halfHeight) + 30;
        }

        if (dirty)
        {
            avatar = new NpcCharacter(iconSize, -1000, (byte)2, (byte)0, (short)0, Strings.labels[6], (byte)-1, "1,5", null, "", null, (GameScreen2.camera.x - 20), (GameScreen2.camera.y - 20), false);

            avatar.name = Strings.avatarName;
            avatar.forceDraw = true;
            dirty = false;
            avatar.frozen = true;
        }

        visible = true;
        active = true;
        waiting = false;
        settled = false;
        flag = isShort;
        flagTwo = false;
        messages.addElement(currentEntry);
    }

    public void reset()
    {
        // Runs tick first, then updates the avatar and forces its state to 2.
        tick();

        if (avatar != null)
        {
            avatar.update();
            avatar.state = 2;
        }
    }

    public void tick() {
        if (active)
        {
            if (!settled)
            {
                int targetX = this.anchorX;
                int targetY = this.anchorY;

                if (target != null)
                {
                    int offsetY;
                    int offsetX;
                    // The offsets move the avatar so its bubble stays inside the camera view.
                    // Example: bubble anchorY 120, height 40 and camera.y 100 put the top at 30,
                    // so offsetY is 70. Sideways, the left or right overshoot plus 10 px is added,
                    // positive on the left and negative on the right.
                    if (avatar.bubble != null)
                    {
                        if (((avatar.bubble.anchorY - avatar.bubble.height) - 50) < GameScreen2.camera.y)
                        {
                            offsetY = MathUtil.abs((((avatar.bubble.anchorY - avatar.bubble.height) - 50) - GameScreen2.camera.y));
                        }
                        else
                        {
                            offsetY = 0;
                        }

                        if ((avatar.bubble.anchorX - (avatar.bubble.width / 2)) < GameScreen2.camera.x)
                        {
                            offsetX = MathUtil.abs((((avatar.bubble.anchorX - (avatar.bubble.width / 2)) - 10) - GameScreen2.camera.x));
                        }
                        else
                        {
                            if ((avatar.bubble.anchorX + (avatar.bubble.width / 2)) > (GameScreen2.camera.x + GameManager.screenWidth))
                            {
                                offsetX = ((GameScreen2.camera.x + GameManager.screenWidth) - (avatar.bubble.anchorX + (avatar.bubble.width / 2) + 10));
                            }
                            else
                            {
                                offsetX = 0;
                            }
                        }
                    }
                    else
                    {
                        offsetY = 0;
                        offsetX = 0;
                    }

                    targetX = offsetX + target.posX;
                    targetY = offsetY + target.posY;
                }

                // The avatar aims 5 px above the target, but the 30 px arrival test below uses the
                // unshifted target.
                moveTo(targetX, targetY - 5);
                settle();

                if (messages.size() > 0)
                {
                    if (!waiting)
                    {
                        if (MathUtil.abs(avatar.posX - targetX) < 30 && MathUtil.abs(avatar.posY - targetY) < 30)
                        {
                            waiting = true;
                        }
                    }
                    else if (waiting)
                    {
                        boolean finished = false;

                        // Only the head of the queue is processed. The status check makes sure its
                        // text is handed to the avatar only once.
                        currentEntry = (ChatBubble)messages.firstElement();

                        if (currentEntry.status == -1)
                        {
                            currentEntry.status = 0;

                            if (!currentEntry.fromChat)
                            {
                                avatar.speech = currentEntry.text;
                            }
                            else
                            {
                                avatar.setInfoList(currentEntry.text, currentEntry.pending, currentEntry.extra);
                            }
                        }

                        // The entry is done when the avatar's bubble reports advance() as true, or
                        // when there are no bubble lines and the avatar's speech is null.
                        if ((avatar.bubble != null) && (avatar.bubble.lines != null))
                        {
                            if (avatar.bubble.advance())
                            {
                                finished = true;
                            }
                        }
                        else if (avatar.speech == null)
                        {
                            finished = true;
                        }

                        if (finished)
                        {
                            // dismiss clears the whole queue, not only the finished head, so any
                            // other queued entries are dropped as well.
                            dismiss();
                        }
                    }
                }
                else if (messages.size() <= 0)
                {
                    settled = true;
                    this.startX = avatar.posX;
                    startY = ((GameScreen2.camera.y - 60));
                    lastTime = GameManager.lastTimeMillis;
                }
            }
            else if (settled)
            {
                settle();

                // The exit starts only after 1000 ms have passed since settling. Without flag the
                // avatar eases toward startY and is hidden once it reaches or passes it.
                if ((GameManager.lastTimeMillis - lastTime) > 1000L)
                {
                    if (!flag)
                    {
                        moveTo(startX, startY);

                        if (avatar.posY <= startY)
                        {
                            hide();
                        }
                    }
                    else if (!flagTwo)
                    {
                        flagTwo = true;
                    }
                }
            }
        }
    }

    public void paint(Graphics graphics)
    {
        // Shifts drawing by the camera so the avatar's world coordinates land on screen.
        // GameManager.applyCameraClip is called afterwards whether or not anything was drawn.
        graphics.translate(-GameScreen.camera.x, -GameScreen.camera.y);

        if (visible && active)
        {
            avatar.paintShadow(graphics);
            avatar.paint(graphics);

            if ((avatar.bubble != null) && (avatar.bubble.lines != null))
            {
                avatar.bubble.paint(graphics);
            }

            avatar.paintEffects(graphics);
        }

        GameManager.applyCameraClip(graphics);
    }

    /**
     * The target changes only on every 5th frame. Horizontally it stops 20 px short on the side
     * the avatar comes from and turns it to face the target: direction 2 when moving left, 0 when
     * moving right. When the x values are equal, targetX keeps its old value.
     */
    public void moveTo(int targetX, int targetY)
    {
        if ((GameManager.frameCounter % 5) == 0)
        {
            if (avatar.posX > targetX)
            {
                avatar.setDirection(2);
                this.targetX = (targetX + 20);
            }
            else if (avatar.posX < targetX)
            {
                avatar.setDirection(0);
                this.targetX = (targetX - 20);
            }
        }

        if ((GameManager.frameCounter % 5) == 0)
        {
            this.targetY = targetY;
        }

        animate();
    }

    /**
     * Eases each axis in fixed point: twice the remaining distance goes into the accumulator, the
     * avatar moves by acc >> 4, and the low 4 bits carry over. That is about an eighth of the gap
     * per call. Example: a gap of 80 from acc 0 moves 10 px; the next gap of 70 moves 8 px and
     * leaves 12 in acc.
     */
    public void animate()
    {
        if (avatar.posY != targetY)
        {
            velY = ((targetY - avatar.posY) << 1);
            accY += velY;
            avatar.posY += (accY >> 4);
            accY &= 0xF;
        }

        if (avatar.posX != targetX)
        {
            velX = ((targetX - avatar.posX) << 1);
            accX += velX;
            avatar.posX += (accX >> 4);
            accX &= 0xF;
        }
    }

    public void settle()
    {
        // Both branches set state 2, so the avatar's state does not depend on the distance.
        if (MathUtil.abs(avatar.posX - targetX) < 30 && MathUtil.abs(avatar.posY - targetY) < 30)
        {
            avatar.state = 2;
        }
        else
        {
            avatar.state = 2;
        }
    }

    /**
     * Setting dirty makes the next show build a fresh avatar.
     */
    public void hide()
    {
        dismiss();
        active = false;
        dirty = true;
    }

    /**
     * Leaves active and settled unchanged. The next tick finds the queue empty and starts the exit
     * phase.
     */
    public void dismiss()
    {
        waiting = false;
        messages.removeAllElements();
    }
}
