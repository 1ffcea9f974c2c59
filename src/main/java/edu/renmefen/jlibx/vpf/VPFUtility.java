package edu.renmefen.jlibx.vpf;

import java.io.File;

/**
 *  VPFUtility contains helper methods that are generally useful for performing tasks
 *  in VPFFiles, Coverages, etc.
 *
 */
public class VPFUtility 
{
  //---------------------------------------------------------------------------
  //  Constructor
  //---------------------------------------------------------------------------  
  
  /**
   *  Do not instantiate VPFUtility as it is a collection of class methods
   *  usable by any VPF-related class.
   */
  private VPFUtility() {}
  
  //---------------------------------------------------------------------------
  //  Methods
  //---------------------------------------------------------------------------
  
  
  /**
   *  Return the string representation of a file system path join.<br>
   *  <ul>
   *    <li>If component2 is null, only component1 appears in the returned string.
   *    <li>If component3 is null, but component2 is not null, component3 
   *      does not appear in the returned string.
   *  </ul>
   *  @param  component1  first part of the path name
   *  @param  component2  second part of the path name
   *  @param  component3  third part of the path name, if needed
   *  @return  path name
   */
  public static String buildPath(String component1, String component2, String component3)
  {
    // Capacity is only an initial size; longer paths grow the buffer.
    StringBuffer buffer = new StringBuffer(100);
    
    // A null component1 is appended as the text "null".
    buffer.append(component1);
    
    // When component2 is null, component3 is ignored even if set.
    if (component2 != null)
    {
      buffer.append(File.separatorChar);
    
      buffer.append(component2);
      
      if (component3 != null)
      {
        buffer.append(File.separatorChar);
        buffer.append(component3);  
      }//end if
    }//end if
    
    // For example "a", "b", null gives "a/b" where the separator is '/'.
    return buffer.toString();
  }//end buildPath(String, String, String)
  
}//end VPFUtility
