/*
 * Abstract base for area feature tables and their records; it adds no fields or reading logic of
 * its own.
 */
package edu.renmefen.jlibx.vpf;

import java.io.IOException;

public abstract class AreaFeatureTable extends AbstractTable
{

    public AreaFeatureTable (String path) throws IOException {
        super(path);
    }

    public abstract static class AreaFeatureRecord extends AbstractRecord {
        public AreaFeatureRecord (int id) {
            super(id);
        }
    }
}
