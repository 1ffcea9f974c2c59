package edu.renmefen.jlib.gps.event;

import java.time.LocalTime;

/**
 * The fields of one $GPGGA sentence. An empty field gives null, NaN or -1.
 *
 * @param source the device that read the sentence
 * @param time UTC time of the fix
 * @param latitude degrees, south negative
 * @param longitude degrees, west negative
 * @param quality fix quality (0 invalid, 1 GPS, 2 differential GPS, ...)
 * @param satellites number of satellites in use
 * @param hdop horizontal dilution of precision
 * @param altitude antenna altitude above mean sea level, in metres
 * @param geoidSeparation height of the geoid above the WGS-84 ellipsoid, in metres
 * @param dgpsAge age of the differential GPS data, in seconds
 * @param dgpsStation differential reference station ID
 */
public record GPSFixEvent(Object source, LocalTime time, double latitude, double longitude, int quality, int satellites,
		double hdop, double altitude, double geoidSeparation, double dgpsAge, String dgpsStation) {
}
