/*
 * Generic callback for a tapped list item, handing over the tapped view, its item and its
 * position.
 */
package com.lanrato.riversdk.global.listener;

import android.view.View;

/**
 * Click on one item of a list view.
 */
public interface OnItemClickListener<T> {

    void onItemClick(View view, T item, int position);
}
