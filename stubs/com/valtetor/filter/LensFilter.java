/*
 * Stand-in for the plain "lens" filter of the valtetor GL filter library: the picture as the
 * camera sees it. Loading it loads the library's native side, as FilterManager expects.
 */
package com.valtetor.filter;

public class LensFilter extends BaseFilterTool {
    static {
        // the library's native side (stubs/native/valtetorfilter.c)
        System.loadLibrary("valtetorfilter");
    }

    public String filter_tag;

    public LensFilter() {
        super("lens");
    }
}
