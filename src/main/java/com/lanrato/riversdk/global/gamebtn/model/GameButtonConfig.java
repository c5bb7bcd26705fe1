/*
 * A reply model read through its two checks: isValid accepts an empty list, while isDataValid
 * needs at least one button but ignores result. For example, result 1 with list [] is valid but
 * has no data, and result 0 with one button has data but is not valid.
 */
package com.lanrato.riversdk.global.gamebtn.model;

/**
 * Game-button config, {result, msg, data:{list}}: the gameButton entry of the stage reply, or the
 * whole gameButton/buttonList reply.
 */
public class GameButtonConfig {

    private int result;
    private String msg;
    private GameButtonList data;

    public GameButtonList getData() {
        return data;
    }

    /**
     * Result 1 with a list, which may be empty.
     */
    public boolean isValid() {
        return result == 1 && data != null && data.getList() != null;
    }

    /**
     * A list with at least one button.
     */
    public boolean isDataValid() {
        return data != null && data.getList() != null && !data.getList().isEmpty();
    }
}
