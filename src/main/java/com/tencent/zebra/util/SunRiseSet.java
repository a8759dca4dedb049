package com.tencent.zebra.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Computes sunrise and sunset from a date and a position. Intermediate results pass between
 * methods through the three instance fields, so one instance must not be used by two threads at
 * once.
 */
public class SunRiseSet{
    private static final double RADEG  = (180 / Math.PI);
    private static final double DEGRAD = (Math.PI / 180);

    /**
     * Minutes in a day. calculatePhasePosition needs its times in minutes for nextPi to cover the
     * rest of the day.
     */
    public static final long oneDayMins = 24*60;
    private double sunDistance;
    private double eclipticalLon;
    private double sunSlant;


    /**
     * 获取当前的日出日落的时间计算
     */
    public String[] calculateNowSunRiset(double longitude, double latitude){

        // sunriset keeps its intermediate values in fields, so a fresh instance leaves this one's
        // fields untouched.
        SunRiseSet sunRiseSet = new SunRiseSet();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;//正常是从0开始的参数
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayhour = calendar.get(Calendar.HOUR_OF_DAY);
        double time[] = sunRiseSet.sunriset(year, month, day, longitude, latitude);

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int utcHour = utc.get(Calendar.HOUR_OF_DAY);
        int utcDayhour = utc.get(Calendar.DAY_OF_MONTH);
        // Local time minus UTC in whole hours, from the time zone, so it holds across month ends.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
        String result[] = new String[2];
        int temp[] = new int[4];

        temp[0] = (int)Math.floor(time[0]+offset);
        // Turns the fractional hour into whole minutes, truncated. Example: time[0] = 21.75 and
        // offset 8 give hour 29 and minutes (21.75 - 29 + 8) * 60 = 45. The wrap below turns 29
        // into 5, giving "05:45". The hour is floored, so -0.5 gives hour -1 (wrapped to 23) and 30
        // minutes.
        temp[1] = (int)((time[0] - temp[0] + offset) * 60);
        if (temp[0] >= 24)
        {
            temp[0] = temp[0] - 24;
        }
        else if (temp[0] < 0)
        {
            temp[0] = temp[0] + 24;
        }
        result[0] = String.format("%02d", temp[0]) + ":" + String.format("%02d", temp[1]);
        System.out.println("Sunrise: " + result[0]);

        temp[2] = (int)Math.floor(time[1]+offset);
        temp[3] = (int)((offset + (time[1] - temp[2])) * 60);
        if (temp[2] >= 24)
        {
            temp[2] = temp[2] - 24;
        }
        else if (temp[2] < 0)
        {
            temp[2] = temp[2] + 24;
        }
        result[1] = String.format("%02d", temp[2]) + ":" + String.format("%02d", temp[3]);
        System.out.println("Sunset: " + result[1]);

        return result;
    }

    /**
     * Calculates the times of sunrise and sunset in hours UT
     * as seen at the given longitude and north latitude
     *
     * @param year
     * @param month
     * @param day
     * @param lon
     * @param lat
     * @return sunrise time at index 0, sunset time at index 1
     */
    private double[] sunriset(int year, int month, int day,
                              double lon, double lat)
    {
        // Both results are hours UT and may fall below 0 or reach 24 or more; the caller shifts
        // and wraps them.
        double  time[] = new double[2];
        double  altit = -35.0 / 60.0; // Sun's altitude at rise/set, in degrees
        double  d,   	// Days since 2000 Jan 0.0 (negative before)
                local_rad,
                lngsun, // Sun's right ascension
                latsun; // Sun's declination

        // Compute d of 12 noon
        d = getDaysSince2KJan0( year, month, day ) + 0.5 - lon/360.0;

        // Compute local sidereal time of this moment
        local_rad = revolution( GMST0(d) + 180.0 + lon );

        // Compute Sun's right ascension and declination
        sun_RA_dec( d );
        // After sun_RA_dec these fields hold right ascension and declination, not the ecliptic
        // values sunpos left in them.
        lngsun = eclipticalLon;
        latsun = sunSlant;

        // Compute time when Sun is at south - in hours UT
        double  local_noon_hours = 12.0 - rev180(local_rad - lngsun) / 15.0;

        // Compute the Sun's apparent radius
        double  sradius = 0.2666 / sunDistance;

        // Cosine of the hour angle at which the Sun's upper edge, sradius above the centre,
        // reaches altit. A value outside [-1, 1] means there is no crossing that day.
        double  arg = (sind(altit - sradius) - sind(lat) * sind(latsun)) / (cosd(lat) * cosd(latsun));
        double  lha; // local hour angle of sun at altit, in hours

        if (arg >= 1.0) {
            lha = 0.0; // Sun always below altit
        } else if (arg <= -1.0) {
            lha = 12.0; // Sun always above altit
        } else {
            // acosd returns 0 to 180 degrees. Dividing by 15 degrees per hour gives 0 to 12 hours
            // on either side of noon.
            lha = acosd(arg) / 15.0;
        }

        // Compute the times when Sun is at altit
        time[0] = local_noon_hours -lha;
        time[1] = local_noon_hours +lha;

        return time;

    }

    /**
     * Computes the Sun's right ascension and declination for the given day number
     */
    private void sun_RA_dec( double d )
    {

        /* Compute Sun's RA + Decl at any UTC */

        double  xs, ys; //Sun's Position
        double  xe, ye, ze; // Sun ecliptic position
        double  ecl;

        // Must run first. It sets sunDistance and eclipticalLon, which the lines below read and
        // then overwrite.
        sunpos( d ); //Find the Sun's direction from the Earth

        xs = sunDistance * cosd(eclipticalLon);
        ys = sunDistance * sind(eclipticalLon);

        // Angle in degrees for the rotation from ecliptic to equatorial coordinates below. It
        // changes slowly with d.
        ecl = 23.4393 - 3.563E-7 * d;

        xe = xs;
        ye = ys * cosd(ecl);
        ze = ys * sind(ecl);

        // atan2d returns (-180, 180], so the right ascension can be negative; sunriset folds it
        // with rev180.
        eclipticalLon = atan2d( ye, xe );
        sunSlant = atan2d( ze, Math.sqrt(xe*xe + ye*ye) );

    }

    /**
     * returns the sun's position at a given date
     * @param d
     */
    private void sunpos( double d )
    {
        // Mean anomaly
        double  M = revolution(356.047 + 0.9856002585 * d);
        // Argument of perihelion
        double  w = 282.9404 + 4.70935E-5 * d;

        // Eccentricity of Earth's orbit
        double  e = 0.016709 - 1.151E-9 * d;

        // Eccentric Anomaly [E(e,M)]
        double  E = M + RADEG * e * sind(M) * (1 + e * cosd(M) );

        // Position in the orbital plane
        double  xv = cosd(E) - e;
        double  yv = Math.sqrt(1 - e * e) * sind(E);

        // True Anomaly [v(E)]
        double  v = atan2d( yv, xv );

        // Distance from Sun to Earth
        sunDistance = Math.sqrt(xv*xv + yv*yv);

        // Calculate eclipitcal longitude
        double lonsun = v + w;
        // v lies in (-180, 180] and w stays near 283 degrees for dates near 2000. So v + w stays
        // between 103 and 463, and one subtraction of 360 brings it below 360.
        if (lonsun >= 360.0) {
            lonsun -= 360.0;
        }
        eclipticalLon = lonsun;
    }

    /**
     * Revolution: Calculate x - (floor(x/a) * a)
     * @param x
     */
    private double revolution( double x )
    {
        // Folds into [0, 360). Example: -30 gives 330, and 725 gives 5.
        return( x - Math.floor(x/360.0) * 360.0 );
    }

    /**
     * rev180: Calculate x - (floor(x/a + 0.5) * a)
     * @param x
     */
    private double rev180( double x )
    {
        // Folds into [-180, 180). Example: 270 gives -90.
        return( x - Math.floor(x/360.0 + 0.5) * 360.0 );
    }

    /**
     * GMST0
     * @param d
     */
    private double GMST0( double d )
    {
        // Result in [0, 360) degrees. sunriset adds 180 + lon and folds again.
        return revolution(818.9874 + 0.985647352*d);
    }

    /**
     * getDaysSince2KJan0
     *
     * @param year
     * @param month
     * @param day
     */
    private int getDaysSince2KJan0(int year, int month, int day)
    {
        // Integer arithmetic throughout, so every division truncates. Example: 2000, 1, 1 gives
        // 734000 - 3500 + 30 + 1 - 730530 = 1.
        return 367 * year - ((year + (month + 9)/12 ) * 7 / 4) + (275 * month / 9) + day - 730530;
    }

    private double sind(double degree)
    {
        return Math.sin(degree * DEGRAD);
    }

    private double cosd(double degree)
    {
        return Math.cos(degree * DEGRAD);
    }

    private double tand(double degree)
    {
        return Math.tan(degree * DEGRAD);
    }

    /**
     * Takes a ratio, not an angle, whatever the parameter name says, and returns degrees. asind
     * and acosd work the same way.
     */
    private double atand(double degree)
    {
        return RADEG*Math.atan(degree);
    }

    private double asind(double degree)
    {
        return RADEG*Math.asin(degree);
    }

    private double acosd(double degree)
    {
        return RADEG*Math.acos(degree);
    }

    /**
     * Arguments go straight to Math.atan2, so the first one is the y component. Callers pass (y,
     * x).
     */
    private double atan2d(double x, double y)
    {
        return RADEG*Math.atan2(x, y);
    }

    /**
     * Only for test
     *
     * @param args
     */
    public static void main(String[] args) {
        SunRiseSet sunRiseSet = new SunRiseSet();
        System.out.println("北京");
        sunRiseSet.calculateNowSunRiset(116.41667, 39.91667);
        System.out.println("上海");
        sunRiseSet.calculateNowSunRiset(121.43333, 34.5);
        System.out.println("香港");
        sunRiseSet.calculateNowSunRiset(114.1, 22.2);
        System.out.println("乌鲁木齐");
        sunRiseSet.calculateNowSunRiset(87.68333, 43.76667);
        System.out.println("哈尔滨");
        sunRiseSet.calculateNowSunRiset(126.63333, 45.75);
        System.out.println("哥本哈根（丹麦）");
        sunRiseSet.calculateNowSunRiset(55.4, 12.4);
        System.out.println("俄罗斯");
        sunRiseSet.calculateNowSunRiset(55.5, 37.4);
        System.out.println("伦敦");
        sunRiseSet.calculateNowSunRiset(51.3, 0.1);
        System.out.println("温哥华");
        sunRiseSet.calculateNowSunRiset(49.2, -123.1);
        System.out.println("悉尼");
        sunRiseSet.calculateNowSunRiset(-33.5, 151.1);
        System.out.println("里约热内卢（巴西）");
        sunRiseSet.calculateNowSunRiset(-22.5, -43.2);
    }

    /**
     * Places nowUtc on a circle of the given radius around (phasePosX, phasePosY). From
     * currentTime to endTime the angle sweeps 0 to pi over that span, and the point runs left to
     * right above the centre. For the rest of the day, oneDayMins minus the span, it runs back
     * right to left below the centre.
     */
    public static int[] calculatePhasePosition(long currentTime, long endTime, long nowUtc, int radius, int phasePosX, int phasePosY) {
        int[] result = new int[2];
        double faPI = Math.PI;
        double currentPi = (Math.PI) / (endTime - currentTime);
        double nextPi = (Math.PI) / (oneDayMins - (endTime - currentTime));
        if(nowUtc >= currentTime && nowUtc <= endTime) {
            double angle = (nowUtc-currentTime) * currentPi;
            // Folding past pi/2 keeps the cosine term non-negative before the int cast, so
            // truncation pulls toward the centre the same way on both sides.
            if(angle > faPI/2) {
                angle = faPI - angle;
                result[0] = (int)(radius*Math.cos(angle)) + phasePosX;
                result[1] = phasePosY - (int)(radius*Math.sin(angle));
            } else {
                result[0] = phasePosX - (int)(radius*Math.cos(angle));
                result[1] = phasePosY - (int)(radius*Math.sin(angle));
            }
        } else if(nowUtc < currentTime) {
            // Before currentTime the angle is 0 at currentTime, at the left end, and grows as
            // nowUtc moves earlier.
            double angle = nextPi * (currentTime - nowUtc);
            if(angle > faPI/2) {
                angle = faPI - angle;
                result[0] = (int)(radius*Math.cos(angle)) + phasePosX;
                result[1] = (int)(radius*Math.sin(angle)) + phasePosY;
            } else {
                result[0] = phasePosX - (int)(radius*Math.cos(angle));
                result[1] = (int)(radius*Math.sin(angle)) + phasePosY;
            }
        } else {
            // After endTime the angle is 0 at the right end and grows as nowUtc moves later.
            double angle = nextPi * (nowUtc - endTime);
            if(angle > faPI/2) {
                angle = faPI - angle;
                result[0] = phasePosX - (int)(radius*Math.cos(angle));
                result[1] = (int)(radius*Math.sin(angle)) + phasePosY;
            } else {
                result[0] = (int)(radius*Math.cos(angle)) + phasePosX;
                result[1] = (int)(radius * Math.sin(angle)) + phasePosY;
            }
        }
        return result;
    }
}
