/*
 * Converts dp to pixels with the context's screen density, rounding to the nearest pixel, for
 * example 45 dp at density 1.5 gives 68.
 */
package com.cytato.myeyegym2.objects;

import android.content.Context;

public class ConversionHub {

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
