/*
 * Stand-in for the Baidu ad SDK (an ad service, not rebuilt here). This file holds its start-up
 * call and the plain look that every stand-in ad shares: a coloured block with the word "AD".
 * The stand-in serves its ads itself, so it needs no account and init does nothing.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BaiduManager {

    public static void init(Context context) {
    }

    static <T extends TextView> T plainAd(T view, int color) {
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setBackgroundColor(color);
        return view;
    }
}
