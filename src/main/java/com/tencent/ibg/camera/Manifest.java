/*
 * Declares a single custom permission name as a string constant nested in a permission holder
 * class.
 */
package com.tencent.ibg.camera;

public final class Manifest {
    public static final class permission {
        public static final String GALLERY_PROVIDER =
                "com.tencent.gallery.permission.GALLERY_PROVIDER";
    }
}
