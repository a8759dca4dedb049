/*
 * Holds one constant flag, IsUseFilter, which is fixed at false.
 */
package com.tencent.zebra.logic;

public class WMCProperty {
    public static final boolean IsUseFilter = false;

}
