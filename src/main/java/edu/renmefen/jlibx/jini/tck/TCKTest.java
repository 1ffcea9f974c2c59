package edu.renmefen.jlibx.jini.tck;

/**
 * Classes responsible for tests constructed using the
 * <code>edu.renmefen.jlibx.jini.tck</code> framework should implement
 *  this interface. Classes implementing this interface usually test
 *  classes that implement the interface specified by the specification.
 */
public  interface TCKTest {
    /**
     * Runs a test.
     *
     *  @param runner is the test runner running the tests (so that test 
     * interactions may sometimes be performed between tests).
     *  @param setNumber is the index of the selected service item being tested.
     *  @throws TCKTestFailedException will be thrown if a test fails.
     *  @throws TCKTestException will be thrown if an unexpected error occurs
     * preventing the test from finishing.
     */
    void test(TCKTestRunner runner, int setNumber) 
	throws TCKTestFailedException, TCKTestException;
}
