/*
 * Declares the two conversions the core applies to a game's Bundle: one into a PurchaseInfo for a
 * purchase, one into a RoleData for the player's role.
 */
package com.lanrato.riversdk.core.api;

import android.os.Bundle;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * Turns the Bundles a game passes to the SDK API into the SDK's own models. Implemented by the
 * platform SdkApi.
 */
public interface DataConverter {

    PurchaseInfo convertPurchaseInfo(Bundle params);

    RoleData convertRoleData(Bundle params);
}
