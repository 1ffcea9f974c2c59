/*
 * Base for table rows: it holds the integer id that all row types share and orders rows by that
 * id, so tables can binary-search them. It also renders any subclass generically by reflecting
 * over its public fields.
 */
package edu.renmefen.jlibx.vpf;

import java.lang.reflect.Field;

public abstract class AbstractRecord implements Comparable
{
    public final int id;
    
    public AbstractRecord (int id) {
        this.id = id;
    }
    
    /**
     * Returns the difference of the ids, so its sign gives the order; for example, ids 3 and 7
     * give -4. An argument that is not an AbstractRecord throws ClassCastException from the cast.
     */
    public int compareTo (Object obj) throws ClassCastException {
        AbstractRecord ar = (AbstractRecord)obj;
        return this.id - ar.id;
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer(100);
        // getFields returns only public fields, inherited ones included, so id and each subclass's
        // public finals appear, giving something like "[ringPointer=5,id=3]"; private fields are
        // left out.
        Field[] fields = this.getClass().getFields();
        int size = fields.length-1;
        buffer.append ("[");
        int i;
        for (i = 0; i <= size; i++) {
            try {
                buffer.append (fields[i].getName());
                buffer.append ("=");
                Object value = fields[i].get(this);

                if (value.getClass().isArray()) {
                    buffer.append ("{");
                    // Object arrays print in braces with comma-separated elements, for example
                    // {(1,2),(3,4)}.
                    Object[] values = (Object[]) value;
                    int innerSize = values.length-1;
                    for (int j = 0; j <= innerSize; j++) {
                        buffer.append(values[j]);
                        if (j != innerSize) {
                            buffer.append (",");
                        }
                    }
                    buffer.append ("}");
                }
                else {
                    buffer.append (value);
                }
                if (i != size) {
                    buffer.append (",");
                }
            }
            catch (IllegalAccessException iae) {
                // Ignore
            }
        }
        buffer.append ("]");
        return buffer.toString();
        
    }
}
