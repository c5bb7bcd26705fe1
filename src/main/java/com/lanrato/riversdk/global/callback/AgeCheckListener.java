/*
 * Two answers an age check gives its caller: the player meets the required age, or the player is
 * under it.
 */
package com.lanrato.riversdk.global.callback;

/**
 * Answer of the age check.
 */
public interface AgeCheckListener {

    void satifyRequiredAge();

    void underRequiredAge();
}
