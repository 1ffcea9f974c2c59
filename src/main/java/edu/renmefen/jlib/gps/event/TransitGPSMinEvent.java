package edu.renmefen.jlib.gps.event;

import java.time.LocalDate;
import java.time.LocalTime;

/**
 * The fields of one $GPRMC sentence (recommended minimum transit data). An empty field gives null or NaN.
 *
 * @param source the device that read the sentence
 * @param time UTC time of the position
 * @param valid whether the receiver marks the data valid (status A)
 * @param latitude degrees, south negative
 * @param longitude degrees, west negative
 * @param speed speed over ground, in knots
 * @param course course over ground, in degrees true
 * @param date UTC date
 * @param magneticVariation degrees, west negative
 */
public record TransitGPSMinEvent(Object source, LocalTime time, boolean valid, double latitude, double longitude,
		double speed, double course, LocalDate date, double magneticVariation) {
}
