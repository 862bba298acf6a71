/*
 * Holds a record ID, a status message and an error code, either set directly or copied by name
 * from a SOAP reply. It describes these fields to ksoap2 by index through KvmSerializable.
 */
package alpha.xtractorxm360.android.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class XTractorRecord implements KvmSerializable {
	
	/**
	 * Builds a result without any reply, and xTractorRecordID stays 0.
	 */
	public XTractorRecord(String status, int errorCode)
	{
		this.xTractorErrorCode = errorCode;
		this.xTractorStatusMessage = status;
	}
	
	public XTractorRecord() {
		
	}

	/**
	 * A null reply or a missing property keeps the defaults: 0 for the ints and null for the
	 * message. Numeric properties that arrive as SoapPrimitive text are parsed, so "7" gives 7,
	 * while non-numeric text throws NumberFormatException out of the constructor.
	 */
	public XTractorRecord(SoapObject soapObject)	{
		if (soapObject == null)
			return;
		
    	if (soapObject.hasProperty("XTractorRecordID"))	{
    		Object obj = soapObject.getProperty("XTractorRecordID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	xTractorRecordID = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	xTractorRecordID = (Integer) obj;
            }                	
        }
    	
    	// A SoapPrimitive yields its text and a plain String is taken as is; other value types
    	// leave the message null.
    	if (soapObject.hasProperty("XTractorStatusMessage"))	{
    		Object obj = soapObject.getProperty("XTractorStatusMessage");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	xTractorStatusMessage = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	xTractorStatusMessage = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("XTractorErrorCode"))	{
    		Object obj = soapObject.getProperty("XTractorErrorCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	xTractorErrorCode = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	xTractorErrorCode = (Integer) obj;
            }                	
        }
	}
	
	public int xTractorRecordID;
	public String xTractorStatusMessage;
	public int xTractorErrorCode;
	
	@Override
	public Object getProperty(int index) {
		// Index 0 is the record ID, 1 the message and 2 the error code, with the ints boxed,
		// matching getPropertyInfo. Other indexes return null.
		switch(index){
		case 0:
			return xTractorRecordID;
		case 1:
			return xTractorStatusMessage;
		case 2:
			return xTractorErrorCode;
		} return null;	}
	

	@Override
	public int getPropertyCount() {
		return 3;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "XTractorRecordID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "XTractorStatusMessage";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "XTractorErrorCode";
			break;
		}
		
	}
	@Override
	public void setProperty(int index, Object value) {
		
	}
}
