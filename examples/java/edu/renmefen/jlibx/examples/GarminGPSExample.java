package edu.renmefen.jlibx.examples;

import edu.renmefen.jlibx.gps.GarminGPSDevice;

/**
 * Reads a Garmin GPS on the serial port given as argument (else the one named by
 * -Djlibx.garmin.comm.port) and prints each fix and each transit record it sends.
 */
public class GarminGPSExample {

	/** Opens the port and listens until the port closes. */
	public static void main(String[] args) throws Exception {
		GarminGPSDevice gps = args.length>0 ? new GarminGPSDevice(args[0]) : new GarminGPSDevice();
		gps.addGPSFixListener(e -> System.out.println("Fix: "+e));
		gps.addTransitGPSMinListener(e -> System.out.println("Transit: "+e));
	}
}
