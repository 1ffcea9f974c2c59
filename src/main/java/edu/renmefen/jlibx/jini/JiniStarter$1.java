/*
 * Declares an empty package-private class with no fields or methods.
 */
package edu.renmefen.jlibx.jini;

class JiniStarter$1 {}
