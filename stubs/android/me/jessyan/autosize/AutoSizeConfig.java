/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which is not served on Maven Central.
 * Keeps the density the system started with, which every conversion scales from.
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeConfig {

    private static AutoSizeConfig instance;

    private final float initDensity;
    private final float initScaledDensity;
    /** Whether fragments implementing CustomAdapt get their own conversion; off, nothing turns it on. */
    private boolean customFragment;

    private AutoSizeConfig() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        initDensity = metrics.density;
        initScaledDensity = metrics.scaledDensity;
    }

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) {
            instance = new AutoSizeConfig();
        }
        return instance;
    }

    public boolean isCustomFragment() {
        return customFragment;
    }

    float getInitDensity() {
        return initDensity;
    }

    float getInitScaledDensity() {
        return initScaledDensity;
    }
}
