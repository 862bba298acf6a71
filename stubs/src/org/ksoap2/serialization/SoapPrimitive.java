// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive (the library is not served by any
// registry): a SOAP element that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    /**
     * The element's text.
     */
    @Override
    public String toString() {
        return value;
    }
}
