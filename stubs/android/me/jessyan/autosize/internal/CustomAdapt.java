/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which is not served on Maven Central.
 * A screen that names its own design size.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
