/*
 * Groups battle effects into static lists that are ticked and drawn together. updateAll ticks each
 * effect in one list and drops those that report finished; updateGroups runs it over five groups
 * in a fixed order. renderAll filters by isAllowedType, renderLayer draws every unfinished effect
 * for a given layer, and the counter/sequence lookups search entityGroup only.
 */
package game.effect;

import app.game.GameManager;
import app.util.Graphics;
import app.util.ObjectList;

public class TeleportGroup extends ObjectList {

    public static TeleportGroup normalGroup = new TeleportGroup();
    public static TeleportGroup godbirdGroup = new TeleportGroup();
    public static void flushGroups() {
    }
    public static TeleportGroup effectGroup = new TeleportGroup();
    public static TeleportGroup entityGroup = new TeleportGroup();
    public static TeleportGroup overlayGroup = new TeleportGroup();
    public static TeleportGroup uiGroup = new TeleportGroup();
    public static TeleportGroup debugGroup = new TeleportGroup();

    public void updateAll() {
        // Walks from the end so that removeAt does not shift entries not yet visited.
        for (int i = size() - 1; i >= 0; i--) {
            BattleEffect entity = (BattleEffect) get(i);
            if (entity != null) {
                entity.tick();
                if (entity.finished) {
                    removeAt(i);
                }
            }
        }
    }

    public static void updateGroups() {
        godbirdGroup.updateAll();
        normalGroup.updateAll();
        effectGroup.updateAll();
        entityGroup.updateAll();
        overlayGroup.updateAll();
    }

    public void renderAll(Graphics g) {
        for (int i = 0; i < size(); i++) {
            BattleEffect entity = (BattleEffect) get(i);
            // Finished effects and, on the UI handler, disallowed counter types are skipped.
            if (entity == null || entity.finished || !isAllowedType(entity.counter)) {
                continue;
            }
            ((BattleEffect) get(i)).onDraw(g);
        }
    }

    public void renderLayer(Graphics g, byte layer) {
        for (int i = 0; i < size(); i++) {
            BattleEffect entity = (BattleEffect) get(i);
            if (entity == null || entity.finished) {
                continue;
            }
            ((BattleEffect) get(i)).onDrawLayer(g, layer);
        }
    }
    /**
     * Marks each effect finished before dropping it, so code still holding a reference sees it as
     * done.
     */
    public void removeAll() {
        for (int i = size() - 1; i >= 0; i--) {
            BattleEffect entity = (BattleEffect) get(i);
            if (entity != null) {
                entity.finished = true;
                removeAt(i);
            }
        }
    }

    public static void removeAllGroups() {
        godbirdGroup.removeAll();
        normalGroup.removeAll();
        effectGroup.removeAll();
        entityGroup.removeAll();
    }

    public static void addGodbird(BattleEffect entity) {
        godbirdGroup.add(entity);
    }

    public static void removeGodbird(BattleEffect entity) {
        godbirdGroup.remove(entity);
    }

    /**
     * Calls onComplete on every match, inactive ones included.
     */
    public static void triggerAt(int counter, int sequence) {
        for (int i = 0; i < entityGroup.size(); i++) {
            BattleEffect entity = (BattleEffect) entityGroup.get(i);
            if (entity != null && entity.counter == counter && entity.sequence == sequence) {
                entity.onComplete();
            }
        }
    }

    /**
     * Returns the first active effect with this counter and sequence, or null when none matches.
     */
    public static BattleEffect findEntity(int counter, int sequence) {
        for (int i = 0; i < entityGroup.size(); i++) {
            BattleEffect entity = (BattleEffect) entityGroup.get(i);
            if (entity != null && !entity.inactive && entity.counter == counter && entity.sequence == sequence) {
                return entity;
            }
        }
        return null;
    }

    // On the main handler only types 0-3 and 150 are drawn.
    public boolean isAllowedType(int type) {
        boolean allowed = false;
        if (GameManager.currentHandler == GameManager.uiHandler) {
            if (type == 0 || type == 2 || type == 1 || type == 3 || type == 150) {
                allowed = true;
            }
        } else {
            allowed = true;
        }
        return allowed;
    }

    public static void addNormal(BattleEffect entity) {
        normalGroup.add(entity);
    }

    public static void removeNormal(BattleEffect entity) {
        normalGroup.remove(entity);
    }

    public static void addEffect(BattleEffect entity) {
        effectGroup.add(entity);
    }

    public static void addEntity(BattleEffect entity) {
        entityGroup.add(entity);
    }

    public static void removeEntity(BattleEffect entity) {
        entityGroup.remove(entity);
    }

}
