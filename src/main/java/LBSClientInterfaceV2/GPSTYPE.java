/*
 * Hand-made enum class: the private constructor fixes the set of instances, each with an int from
 * value() and a name from toString. Only GPS_MARS, with value 1, exists.
 */
package LBSClientInterfaceV2;

/**
 * LBS servant. Coordinate system of a point (JCE enum): WGS-84 as the GPS gives it, or GCJ-02
 * ("Mars") as the Chinese maps use it.
 */
public final class GPSTYPE {

    public static final GPSTYPE GPS_MARS = new GPSTYPE(1, "GPS_MARS");

    private final int mValue;
    private final String mName;

    private GPSTYPE(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int value() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName;
    }
}
