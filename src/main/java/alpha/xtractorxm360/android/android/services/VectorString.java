/*
 * Reads a SOAP array of strings into a vector and exposes it to ksoap2 as repeated "string"
 * elements. It can also turn the strings into keys of a SortedAnswersCollection.
 */
package alpha.xtractorxm360.android.android.services;

import alpha.xtractorxm360.android.android.report.SortedAnswersCollection;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VectorString extends Vector<String> implements KvmSerializable {

	public VectorString(SoapObject soapObject) {
	
		if (soapObject == null)
			return;		
		
		 
	        if (soapObject != null) {
	            int len= soapObject.getPropertyCount();
	            for (int i=0;i<len;i++){	            	
	            	Object obj = soapObject.getProperty(i);
	            	// Only children whose class is exactly SoapPrimitive are kept, as their text.
	            	// Nested objects and nulls are skipped, so positions here can differ from the
	            	// reply's.
	            	if (obj != null && obj.getClass().equals(SoapPrimitive.class))
	            		this.add(((SoapPrimitive) (soapObject.getProperty(i))).toString());
	            }           
	        }      
    }	
	 
    public VectorString() {  
        super();  
    } 
	
	public Object getProperty(int index) {
		return this.get(index);
	}

	@Override
	public int getPropertyCount() {
		return this.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			info.name="string";
			info.type = String.class;
	}

	@Override
	public void setProperty(int index, Object value) 
	{
	}
	
	/**
	 * Each string becomes a key with a null value, put in vector order.
	 */
	public SortedAnswersCollection toHashMap()
	{
		SortedAnswersCollection transformedMap = new SortedAnswersCollection();
	    for (String key : this)
	    	transformedMap.put(key, null);
	 
	    return transformedMap;
	}
}
