package edu.renmefen.jlibx.jini.tck;

/** 
 * Test failed exceptions are thrown when a 
 *  test fails. A test fails if the tested implementation does not function
 *  as specified by the standard.
 */
 public  class TCKTestFailedException extends TCKTestException {
     /**
      * Creates a new (generic) TCK test failed exception.
      */
     public TCKTestFailedException() {
     }
     /**
      * Creates a new TCK test failed exception with a reason string.
      */
     public TCKTestFailedException(String reason) {
	 super(reason);
     }
     /**
      * Creates a new TCK test failed exception with a reason string
      *  and the nested exception that has caused the test
      *  to fail.
      */
     public TCKTestFailedException(String reason, Throwable nested) {
	 // As a TCKTestException subclass, a failure is also caught by handlers for TCKTestException.
	 // Catch this type first to tell a failed test from an error that stopped one.
	 super(reason, nested);
     }
}
