/*
 * Carries the context, raw resource ids, theme colour and database name that Game's constructor
 * copies.
 */
package com.melvano.guessthepicture;

import android.content.Context;

public class GameParam {
    public Context context;
    public int levelResId;
    public int subLevelResId;
    public String gameThemeColor;
    public String dbName;
}
