/*
 * Computes moon and sun data from low-precision astronomical series on Julian day numbers.
 * julianDay and toDateParts convert between calendar dates and day numbers. getMoonPhaseTimes
 * finds the lunation around a day and asks computePhaseJd for its four phase times and the next
 * new moon, shifted to local time. computeSunMoonInfo derives illumination, age, distances and
 * apparent sizes for one instant. The degree helpers and solveKepler serve these methods; angles
 * are in degrees except for solveKepler's radian result.
 */
package app.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MoonPhaseCalc {
    /**
     * Angles are in degrees and distances in kilometres. deltaT in computeSunMoonInfo counts days
     * from EPOCH_JD, and SYNODIC_MONTH, in days, also steps the lunation methods.
     */
    static double EPOCH_JD = 2444238.5,
            SUN_MEAN_LONGITUDE_EPOCH = 278.83354,
            SUN_PERIGEE_LONGITUDE = 282.596403,
            SUN_ECCENTRICITY = 0.016718,
            ASTRONOMICAL_UNIT = 1.495985e8,
            SUN_ANGULAR_SIZE = 0.533128,
            MOON_MEAN_LONGITUDE_EPOCH = 64.975464,
            MOON_PERIGEE_LONGITUDE = 349.383063,
            MOON_DISTANCE_KM = 384401.0,
            MOON_ECCENTRICITY = 0.054900,
            MOON_DIAMETER_FACTOR = 0.5181,
            SYNODIC_MONTH = 29.53058868;

    public static double cosDegrees(double d) {
        return Math.cos(degToRad(d));
    }

    public static double sinDegrees(double d) {
        return Math.sin(degToRad(d));
    }

    /**
     * Maps any angle into [0, 360) because floor rounds negatives down: -30 gives -30 - 360 * (-1)
     * = 330, and 725 gives 5.
     */
    public static double normalizeDegrees(double d) {
        return d - (360.0 * Math.floor(d / 360.0));
    }

    /**
     * Converts a Julian day number to {day, month, year}, with the month running 1 to 12 and the
     * day's fraction truncated. Tracing 2451545.0: Z = 2451545, alpha = 15, A = 2451558, B =
     * 2453082, C = 6715, D = 2452653 and E = 14, which gives day 1, month 1, year 2000.
     */
    public static int[] toDateParts(double jd) {
        double Z = Math.floor(jd + 0.5);
        double F = (jd + 0.5) - Z;
        double A;

        // Day numbers below 2299161 skip the century correction alpha, so they are read as
        // Julian-calendar dates.
        if (Z < 2299161) {
            A = Z;
        } else {
            double alpha = Math.floor((Z - 1867216.25) / 36524.25);
            A = Z + 1 + alpha - Math.floor(alpha / 4);
        }

        double B = A + 1524;
        double C = Math.floor((B - 122.1) / 365.25);
        double D = Math.floor(365.25 * C);
        double E = Math.floor((B - D) / 30.6001);


        double day = B - D - Math.floor(30.6001 * E) + F;
        double month = (E < 14) ? E - 1 : E - 13;
        double year = (month > 2) ? C - 4716 : C - 4715;

        int[] parts = new int[3];
        parts[0] = (int) day;
        parts[1] = (int) month;
        parts[2] = (int) year;

        return parts;
    }

    public static double radToDeg(double d) {
        return d * (180 / Math.PI);
    }

    public static double degToRad(double d) {
        return d * (Math.PI / 180);
    }

    /**
     * Solves E - e sin E = M by Newton's method, starting from E = M. The mean anomaly comes in as
     * degrees but the result is in radians, which is why computeSunMoonInfo halves it and passes
     * it to tan directly.
     */
    public static double solveKepler(double meanAnomaly, double eccentricity) {
        double m = degToRad(meanAnomaly);
        double e = m;

        while (true) {
            double delta = e - (eccentricity * Math.sin(e)) - m;
            e -= delta / (1 - (eccentricity * Math.cos(e)));

            // Stops once the residual of the step just taken is at most 1e-6. Because the test is
            // written with !, a NaN residual also ends the loop.
            if (!(Math.abs(delta) > 0.000001)) {
                break;
            }
        }
        return e;
    }

    /**
     * Mean time of the lunation with the given index; jd only sets the time in centuries.
     */
    public static double approximatePhaseTime(double jd, double lunation) {
        double k = (jd - 2415020.0) / 36525,
                k2 = k * k,
                y1 = 0.00033 * sinDegrees(166.56 + 132.87 * k - 0.009173 * k2);

        return 2415020.75933 + SYNODIC_MONTH * lunation + 0.0001178 * k2 - 0.000000155 * (k2 * k) + y1;
    }

    /**
     * Returns local-time Julian days for phases 0, 0.25, 0.5 and 0.75 of the lunation found around
     * jd, followed by phase 0 of the next lunation.
     */
    public static double[] getMoonPhaseTimes(double jd) {
        double start = 45,
                r1 = jd - start,
                r2 = MoonPhaseCalc.toDateParts(r1)[0] + (MoonPhaseCalc.toDateParts(r1)[1] - 1) * (1.0 / 12.0),
                r3 = Math.floor((r2 - 1900) * 12.3685),
                r4 = MoonPhaseCalc.approximatePhaseTime(r1, r3),
                r5 = r4;

        // Step forward one lunation at a time until jd lies between two consecutive new moons
        while (true) {

            r4 += SYNODIC_MONTH;
            // r5 holds the mean time of lunation r3. The loop advances r3 while the next
            // lunation's time is at or before jd. It leaves only when r5 is at or before jd and
            // lunation r3 + 1 falls after jd. r4 feeds only the century term.
            if (r5 > jd || MoonPhaseCalc.approximatePhaseTime(r4, r3 + 1) <= jd) {
                r5 = MoonPhaseCalc.approximatePhaseTime(r4, r3 + 1);
                r3 += 1;
            } else {
                break;
            }
        }

        double[] results = new double[5];
        Date d = new Date();
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Whole-hour offset of the default zone at the current instant, not at jd. Integer
        // division truncates, so +5:30 gives 5. Each hour then adds 0.0416666666 day, about 1/24.
        int offset = cal.getTimeZone().getOffset(d.getTime()) / 1000 / 60 / 60;

        results[0] = MoonPhaseCalc.computePhaseJd(r3, 0.0) + (offset * 0.0416666666);
        results[1] = MoonPhaseCalc.computePhaseJd(r3, 0.25) + (offset * 0.0416666666);
        results[2] = MoonPhaseCalc.computePhaseJd(r3, 0.5) + (offset * 0.0416666666);
        results[3] = MoonPhaseCalc.computePhaseJd(r3, 0.75) + (offset * 0.0416666666);
        results[4] = MoonPhaseCalc.computePhaseJd(r3 + 1, 0.0) + (offset * 0.0416666666);

        return results;
    }

    /**
     * Adds a periodic correction to the mean time of the given phase fraction of lunation k. c is
     * time in centuries, because 1236.85 is about 36525 days divided by SYNODIC_MONTH.
     */
    public static double computePhaseJd(double k, double phase) {
        double k2 = k + phase,
                c = k2 / 1236.85,
                c2 = c * c,
                c3 = c2 * c,
                jd = 2415020.75933 + SYNODIC_MONTH * k2 + 0.0001178 * c2 - 0.000000155 * c3 + 0.00033 * sinDegrees(166.56 + 132.87 * c - 0.009173 * c2),
                sunAnomaly = 359.2242 + 29.10535608 * k2 - 0.0000333 * c2 - 0.00000347 * c3,
                moonAnomaly = 306.0253 + 385.81691806 * k2 + 0.0107306 * c2 + 0.00001236 * c3,
                moonArgumentOfLatitude = 21.2964 + 390.67050646 * k2 - 0.0016528 * c2 - 0.00000239 * c3,
                corr = 0;

        // Phases within 0.01 of 0 or 0.5 share one series. Phases near 0.25 or 0.75 share another,
        // plus a signed quarter term. Any other phase returns the uncorrected mean time.
        if (phase < 0.01 || Math.abs(phase - 0.5) < 0.01) {
            corr = ((0.1734 - 0.000393 * c) * sinDegrees(sunAnomaly))
                    + (0.0021 * sinDegrees(2 * sunAnomaly))
                    - (0.4068 * sinDegrees(moonAnomaly))
                    + (0.0161 * sinDegrees(2 * moonAnomaly))
                    - (0.0004 * sinDegrees(3 * moonAnomaly))
                    + (0.0104 * sinDegrees(2 * moonArgumentOfLatitude))
                    - (0.0051 * sinDegrees(sunAnomaly + moonAnomaly))
                    - (0.0074 * sinDegrees(sunAnomaly - moonAnomaly))
                    + (0.0004 * sinDegrees(2 * moonArgumentOfLatitude + sunAnomaly))
                    - (0.0004 * sinDegrees(2 * moonArgumentOfLatitude - sunAnomaly))
                    - (0.0006 * sinDegrees(2 * moonArgumentOfLatitude + moonAnomaly))
                    + (0.0010 * sinDegrees(2 * moonArgumentOfLatitude - moonAnomaly))
                    + (0.0005 * sinDegrees(sunAnomaly + 2 * moonAnomaly));
            jd += corr;
        } else if (Math.abs(phase - 0.25) < 0.01 || Math.abs(phase - 0.75) < 0.01) {
            corr = ((0.1721 - 0.0004 * c) * sinDegrees(sunAnomaly))
                    + (0.0021 * sinDegrees(2 * sunAnomaly))
                    - (0.6280 * sinDegrees(moonAnomaly))
                    + (0.0089 * sinDegrees(2 * moonAnomaly))
                    - (0.0004 * sinDegrees(3 * moonAnomaly))
                    + (0.0079 * sinDegrees(2 * moonArgumentOfLatitude))
                    - (0.0119 * sinDegrees(sunAnomaly + moonAnomaly))
                    - (0.0047 * sinDegrees(sunAnomaly - moonAnomaly))
                    + (0.0003 * sinDegrees(2 * moonArgumentOfLatitude + sunAnomaly))
                    - (0.0004 * sinDegrees(2 * moonArgumentOfLatitude - sunAnomaly))
                    - (0.0006 * sinDegrees(2 * moonArgumentOfLatitude + moonAnomaly))
                    + (0.0021 * sinDegrees(2 * moonArgumentOfLatitude - moonAnomaly))
                    + (0.0003 * sinDegrees(sunAnomaly + 2 * moonAnomaly))
                    + (0.0004 * sinDegrees(sunAnomaly - 2 * moonAnomaly))
                    - (0.0003 * sinDegrees(2 * sunAnomaly + moonAnomaly));
            if (phase < 0.5) {
                // First quarter correction.
                corr += 0.0028 - (0.0004 * cosDegrees(sunAnomaly)) + (0.0003 * cosDegrees(moonAnomaly));
            } else {
                // Last quarter correction.
                corr += -0.0028 + (0.0004 * cosDegrees(sunAnomaly)) - (0.0003 * cosDegrees(moonAnomaly));
            }
            jd += corr;
        }
        return jd;
    }

    public static String[] computeSunMoonInfo(double jd) {
        // deltaT is days since EPOCH_JD. The sun's anomaly is passed through solveKepler to give
        // the sun's longitude and distance factor. The moon's mean longitude gets periodic
        // corrections before it is compared with the sun's longitude.
        double deltaT = jd - EPOCH_JD,
                //_SUNS_INFO
                sunMeanAnomaly = MoonPhaseCalc.normalizeDegrees(MoonPhaseCalc.normalizeDegrees((0.9856473320990837 * deltaT)) + SUN_MEAN_LONGITUDE_EPOCH - SUN_PERIGEE_LONGITUDE),
                sunEcentricAnomaly = solveKepler(sunMeanAnomaly, SUN_ECCENTRICITY),
                sunNux = 2 * radToDeg(Math.atan(Math.sqrt((1 + SUN_ECCENTRICITY) / (1 - SUN_ECCENTRICITY)) * Math.tan(sunEcentricAnomaly / 2))),
                sunLon = MoonPhaseCalc.normalizeDegrees(SUN_PERIGEE_LONGITUDE + sunNux),
                sunDistanceAU = ((1 + SUN_ECCENTRICITY * Math.cos(degToRad(sunNux))) / (1 - SUN_ECCENTRICITY * SUN_ECCENTRICITY)),
                sunDistanceKM = ASTRONOMICAL_UNIT / sunDistanceAU,
                sunAngularDiameter = SUN_ANGULAR_SIZE * sunDistanceAU,

                //_MOONS_INFO
                moonMeanLongitude = MoonPhaseCalc.normalizeDegrees(13.1763966 * deltaT + MOON_MEAN_LONGITUDE_EPOCH),
                moonMeanAnomaly = MoonPhaseCalc.normalizeDegrees(moonMeanLongitude - 0.1114041 * deltaT - MOON_PERIGEE_LONGITUDE),
                evection = 1.2739 * sinDegrees(2 * (moonMeanLongitude - sunLon) - moonMeanAnomaly),
                annual = 0.1858 * sinDegrees(sunMeanAnomaly),
                moonAnomalyCorrection = moonMeanAnomaly + evection - annual - (0.37 * sinDegrees(sunMeanAnomaly)),
                moonCenter = 6.2886 * sinDegrees(moonAnomalyCorrection),
                correctedMoonLongitude = moonMeanLongitude + evection + moonCenter - annual + (0.214 * sinDegrees(2 * moonAnomalyCorrection)),
                finalMoonLongitudeCorr = correctedMoonLongitude + (0.6583 * sinDegrees(2 * (correctedMoonLongitude - sunLon))),
                phaseAngle = finalMoonLongitudeCorr - sunLon,
                illumination = (1 - Math.cos(degToRad(phaseAngle))) / 2,
                range = (MOON_DISTANCE_KM * (1 - MOON_ECCENTRICITY * MOON_ECCENTRICITY)) / (1 + MOON_ECCENTRICITY * Math.cos(MoonPhaseCalc.degToRad(moonAnomalyCorrection + moonCenter))),
                moonDistanceFraction = range / MOON_DISTANCE_KM,
                angularDiameter = MOON_DIAMETER_FACTOR / moonDistanceFraction,
                moonPhase = ((MoonPhaseCalc.normalizeDegrees(phaseAngle) / 360.0)),
                phaseAgeDays = moonPhase * SYNODIC_MONTH;

        String[] results = new String[7];
        // Each value becomes its default Double text. Illumination runs from 0, when the moon's
        // longitude equals the sun's, to 1, when they differ by 180 degrees.
        results[0] = "" + illumination;             //  0: Moon Illumination fraction
        results[1] = "" + phaseAgeDays;             //  1: Moon Age (Days)
        results[2] = "" + range;                     //  2: Moon Distance (km)
        results[3] = "" + angularDiameter;           //  3: Moon Angular Diameter
        // sunDistanceAU is the factor (1 + e cos nu) / (1 - e^2), so the distance divides the unit
        // by it, while the angular diameter multiplies by it.
        results[4] = "" + sunDistanceKM;             //  4: Sun  Distance (km)
        results[5] = "" + sunAngularDiameter;        //  5: Sun  Angular Diameter
        results[6] = "" + (MoonPhaseCalc.normalizeDegrees(phaseAngle) / 360.0);  //  6: Phase (0 ... 1)
        return results;
    }

    /**
     * Converts a date and time to a Julian day. m is zero-based, as mm = m + 1 shows, and January
     * and February count as months 13 and 14 of the previous year. Tracing 1 January 2000 at 12:00
     * (m = 0): adjustedYear = 1999, mm = 13, correction 2 - 19 + 4 = -13, then 2452653 + 428 + 1 -
     * 13 - 1524.5 + 0.5 = 2451545.0.
     */
    public static double julianDay(long y, int m, int d, int h, int min, int sec) {
        int mm = m + 1;
        long adjustedYear = y;
        if (mm <= 2) {
            adjustedYear = y - 1;
            mm += 12;
        }
        double gregorianCorrection = 0;
        // The century correction applies from 1582, zero-based month 9, day 5 onward; earlier
        // dates get none.
        if (y >= 1582 && (y != 1582 || m >= 9 && (m != 9 || d >= 5))) {
            double a = (int) (adjustedYear / 100);
            gregorianCorrection = 2 - a + (int) (a / 4);
        }
        return (long) (365.25 * (adjustedYear + 4716)) + (int) (30.6001 * (mm + 1)) + d + gregorianCorrection - 1524.5 + (sec + 60.0D * min + 3600.0D * h) / 86400.0D;
    }
}
