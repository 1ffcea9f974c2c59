package edu.renmefen.jlibx.jini.tck;

/**
 * Test exceptions are thrown when an exception occurs
 *  during a test that prevents it from continuing successfully. This is
 *  a generic TCK testing exception that can be thrown by any of the
 *  classes in the tck framework.
 */
 public class TCKTestException extends Exception {
     /**
      * Kept in its own field and not passed to the superclass, so getCause() does not return it.
      * Read it through getNestedException.
      */
     protected Throwable nested = null;
     /**
      * Creates a new (generic) TCK test exception
      */
     public TCKTestException() {
     }
     /**
      * Creates a new TCK test exception with a reason string.
      */
     public TCKTestException(String reason) {
	 super(reason);
     }
     /**
      * Creates a new TCK test exception with a reason string
      *  and the nested exception that has caused the test
      *  to fail.
      */
     public TCKTestException(String reason, Throwable nested) {
	 super(reason);
	 this.nested = nested;
     }
     /**
      * Returns a nested exception, if any has been set.
      */
     public Throwable getNestedException() {
	 return nested;
     }
}
