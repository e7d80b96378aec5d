/*
 * Callback that reports a clicked list row's view and adapter position.
 */
package com.norbelia.doublexposure;

import android.view.View;

public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
