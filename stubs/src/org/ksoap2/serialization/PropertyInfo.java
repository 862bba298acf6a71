// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (the library is not served by any
// registry): the name and type of one property, as KvmSerializable.getPropertyInfo fills it.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;

    public String name;
    public Object type;
}
