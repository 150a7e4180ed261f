// Stand-in for AndroidSwipeLayout's Attributes (com.daimajia.swipe.util.Attributes): the adapter modes.
package com.daimajia.swipe.util;

/**
 * The library's Mode also has Single, which this enum leaves out.
 */
public class Attributes {
    /** Multiple: rows open independently (the only mode the app uses). */
    public enum Mode { Multiple }
}
