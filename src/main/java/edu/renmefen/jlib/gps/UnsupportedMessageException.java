package edu.renmefen.jlib.gps;

/**
 * Thrown when a GPS device cannot deliver the kind of sentence a listener registers for.
 */
public class UnsupportedMessageException extends Exception {
}
