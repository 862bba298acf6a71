// Stand-in for ksoap2's org.ksoap2.serialization.KvmSerializable (the library is not served by any
// registry): the indexed-property view of an object that the service response classes implement.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    /**
     * Fills info with the name and type of the property at index.
     */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    void setProperty(int index, Object value);
}
