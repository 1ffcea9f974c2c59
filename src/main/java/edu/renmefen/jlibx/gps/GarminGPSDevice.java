package edu.renmefen.jlibx.gps;

import edu.renmefen.jlib.gps.GPSDevice;
import edu.renmefen.jlib.gps.UnsupportedMessageException;
import edu.renmefen.jlib.gps.event.GPSFixListener;
import edu.renmefen.jlib.gps.event.TransitGPSMinListener;

import java.io.DataInputStream;
import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Reads GPS data from a serial port. The port is opened and configured in the constructor, so a
 * built instance is ready to read.
 */
public class GarminGPSDevice extends GPSDevice {

	//	The CommPortIdentifier to be used to open the communications port
	protected CommPortIdentifier comID;
	//	The SerialPort to be used to communicate with the GPS Device
	protected SerialPort serialPort;
	/**
	 * Used by the constructors that take no baud rate.
	 */
	protected static final int DEFAULT_BAUD_RATE = 4800;

	/**
	 * Prepares the GarminGPSDevice for communication, using the port named by
	 * the system property jlibx.garmin.comm.port.
	 * 
	 * @throws NoSuchPortException the port does not exist
	 * @throws PortInUseException the port has already been opened
	 * @throws UnsupportedCommOperationException the port cannot be opened
	 * @throws NullPointerException the property has not been specified
	 **/
	public GarminGPSDevice() throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, NullPointerException {
		String port= System.getProperty("jlibx.garmin.comm.port");
		// Fails before any port lookup, so no port is opened when the property is missing.
		if(port==null) throw new NullPointerException("You must specify the comm port using jlibx.garmin.comm.port.");
		prepare(port,DEFAULT_BAUD_RATE);
	}

	/**
	 * Prepares the GarminGPSDevice for communication.
	 * @param comport the port to use to access the GPS device, e.g., COM1
	 * @throws NoSuchPortException the port does not exist
	 * @throws PortInUseException the port has already been opened
	 * @throws UnsupportedCommOperationException the port cannot be opened
	 */
	public GarminGPSDevice(String comport) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException{
		prepare(comport,DEFAULT_BAUD_RATE);
	}

	/**
	 * Prepares the GarminGPSDevice for communication.
	 * @param comport the port to use to access the GPS device, e.g., COM1
	 * @param baudRate the baud rate to use on the port
	 * @throws NoSuchPortException the port does not exist
	 * @throws PortInUseException the port has already been opened
	 * @throws UnsupportedCommOperationException the port cannot be opened
	 */
	public GarminGPSDevice(String comport, int baudRate) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException{
		prepare(comport, baudRate);
	}
	
	private void prepare(String comport, int baudRate) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
		// An unknown port name throws NoSuchPortException here, before anything is opened.
		comID= CommPortIdentifier.getPortIdentifier(comport);
		System.err.println("Com is: " + comID.getName());
		// Waits up to 2000 ms for another owner to release the port before throwing
		// PortInUseException. The name is recorded as the port's owner.
		serialPort= (SerialPort) comID.open("GarminGPSDevice",2000);
		System.err.println("Serial Port connected!");
		// Eight data bits, one stop bit and no parity at the given rate. If this throws, the port
		// is closed again, so that it can be opened later.
		try {
			serialPort.setSerialPortParams(baudRate,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			serialPort.close();
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see edu.renmefen.jlib.gps.GPSDevice#createInputStream()
	 */
	protected DataInputStream createInputStream() {
		DataInputStream s;
		try {
			s = new DataInputStream(serialPort.getInputStream());
			System.err.println("InputStream instantiated!");
			return s;
		} catch (IOException e) {
			System.err.println("I/O Error. "+e.getMessage());
			e.printStackTrace();
			// Returns null on failure, so callers of createInputStream must handle a null stream.
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see edu.renmefen.jlib.gps.GPSDevice#handleProprietaryMessage(java.lang.String)
	 */
	protected void handleProprietaryMessage(String msg) {
		// ignore these messages
	}
	
	/**
	 * Public wrappers around the inherited register and unregister methods.
	 * UnsupportedMessageException passes straight through.
	 */
	public void addTransitGPSMinListener(TransitGPSMinListener listener) throws UnsupportedMessageException {
		registerTransitGPSMinListener(listener);
	}

	public void removeTransitGPSMinListener(TransitGPSMinListener listener) throws UnsupportedMessageException {
		unregisterTransitGPSMinListener(listener);
	}
	
	public void addGPSFixListener(GPSFixListener listener) throws UnsupportedMessageException {
		registerGPSFixListener(listener);
	}

	public void removeGPSFixListener(GPSFixListener listener) throws UnsupportedMessageException {
		unregisterGPSFixListener(listener);
	}

}
