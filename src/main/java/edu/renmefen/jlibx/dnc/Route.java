/*
 * Holds a route name and its coordinate lines; toString returns only the name.
 */
package edu.renmefen.jlibx.dnc;

import edu.renmefen.jlibx.vpf.Coordinate;

public class Route
{
  private String name;
  private Coordinate[][] lines;

  public Route(String name, Coordinate[][] lines)
  {
    this.name = name;
    this.lines = lines;
  }

  @Override
  public String toString()
  {
    return(name);
  }

}
