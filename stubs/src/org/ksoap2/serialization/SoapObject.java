// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (the library is not served by any
// registry): a SOAP element with named child properties, in document order. A child is a
// SoapObject (an element with children), a SoapPrimitive (a text element) or null (xsi:nil); for
// a request, any value whose toString() is the text to send.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements KvmSerializable {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /**
     * The first property with that name; null when there is none.
     */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    @Override
    public Object getProperty(int index) {
        return values.get(index);
    }

    @Override
    public int getPropertyCount() {
        return values.size();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        info.name = names.get(index);
        Object value = values.get(index);
        info.type = value == null ? null : value.getClass();
    }

    @Override
    public void setProperty(int index, Object value) {
        values.set(index, value);
    }
}
