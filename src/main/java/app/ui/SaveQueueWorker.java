/*
 * Drains two static queues of NamedPayload entries by passing each one's data and name to
 * SpriteCache.saveSpriteByName, oldest first. start2 runs this on a new thread, and flushQueues
 * can also be called directly. All image entries are saved before any background entries.
 */
package app.ui;

import app.util.ObjectList;
import game.entity.SpriteCache;

public class SaveQueueWorker implements Runnable {

    public static ObjectList saveImageQueue = new ObjectList("vecSaveImage");
    public static ObjectList saveCharQueue = new ObjectList("vecSaveCharPart");
    public static ObjectList imageBgQueue = new ObjectList("vecImageBg");

    @Override
    public void run() {
        flushQueues();
    }

    public static void flushQueues() {
        // Save queued images
        while (saveImageQueue.size() > 0) {
            try {
                NamedPayload payload = (NamedPayload) saveImageQueue.elementAt(0);
                SpriteCache.saveSpriteByName(payload.data, payload.name);
                // The entry leaves the queue only after its save returns, and a 5 ms pause follows
                // each one.
                saveImageQueue.removeElementAt(0);
                Thread.sleep(5);
            } catch (Exception ex) {
            }
        }

        // Save queued background images
        while (imageBgQueue.size() > 0) {
            try {
                NamedPayload payload = (NamedPayload) imageBgQueue.elementAt(0);
                SpriteCache.saveSpriteByName(payload.data, payload.name);
                imageBgQueue.removeElementAt(0);
                Thread.sleep(5);
            } catch (Exception ex) {
            }
        }
    }

    public void start2() {
        new Thread(this).start();
    }
}
