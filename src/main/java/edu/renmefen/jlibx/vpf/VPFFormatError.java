/*
 * Package-private Error subclass carrying an optional reason message.
 */
package edu.renmefen.jlibx.vpf;

class VPFFormatError extends Error {
	protected VPFFormatError() {
	}

	protected VPFFormatError( String reason ) {
		super(reason);
	}
}
