/*
 * Holds one item entry's id, kind, texts, amount and level; rank, extra and flag start at 0 and
 * are set later through setStats or setIdFlag. createdAt copies GameManager.lastTimeMillis when
 * the entry is built and again on refresh.
 */
package app.ui;

import app.game.GameManager;

public class ItemInfo {

    public int id;
    public short kind;
    public String name;
    public String description;
    public short amount;
    public long createdAt;
    public short extra;
    public byte flag;
    public short rank;
    public short level;

    /**
     * levelIn comes before amountIn, the reverse of the field order.
     */
    public ItemInfo(int idIn, short kindIn, String nameIn, String descriptionIn, short levelIn, short amountIn) {
        this.id = idIn;
        this.kind = kindIn;
        this.name = nameIn;
        this.description = descriptionIn;
        this.amount = amountIn;
        this.createdAt = GameManager.lastTimeMillis;
        this.level = levelIn;
        this.rank = 0;
        this.extra = 0;
        this.flag = 0;
    }

    /**
     * setStats and setIdFlag both overwrite id as well.
     */
    public void setStats(int idIn, short rankIn, short extraIn) {
        this.id = idIn;
        this.rank = rankIn;
        this.extra = extraIn;
    }

    public void setIdFlag(int idIn, byte flagIn) {
        this.id = idIn;
        this.flag = flagIn;
    }

    /**
     * Stamps the entry with the current frame time again.
     */
    public void refresh() {
        this.createdAt = GameManager.lastTimeMillis;
    }
}
