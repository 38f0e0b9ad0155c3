/*
 * One process-wide instance, fetched by getInstance, holds the item and coin values of the game's
 * latest consumption report. Each setter overwrites one field, so a report that sets only some
 * fields keeps the others from the previous report. The class has setters only.
 */
package com.evdelix.union.dl_base.channelapi.bean;

/**
 * The last item consumption the game reported (uploadUserData action 4).
 */
public class ItemInfo {
    /**
     * Created when the class loads; nothing here resets it.
     */
    private static ItemInfo sInstance = new ItemInfo();

    private int consumeBindCoin;
    private int consumeCoin;
    private int remainBindCoin;
    private int remainCoin;
    private int itemCount;
    private String itemDesc;
    private String itemName;

    public static ItemInfo getInstance() {
        return sInstance;
    }

    public void setConsumeBindCoin(int consumeBindCoin) {
        this.consumeBindCoin = consumeBindCoin;
    }

    public void setConsumeCoin(int consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public void setRemainBindCoin(int remainBindCoin) {
        this.remainBindCoin = remainBindCoin;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
