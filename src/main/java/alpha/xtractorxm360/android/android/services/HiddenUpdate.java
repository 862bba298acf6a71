/*
 * Holds the four text fields of a SOAP reply and exposes them again through the ksoap2
 * KvmSerializable contract. The SoapObject constructor copies each field by name. getProperty,
 * getPropertyInfo and getPropertyCount describe the same four fields by index 0 to 3, so ksoap2
 * can write or map the object. The three index-based methods must stay in step: a field added to
 * one needs the same index in the others and a larger count.
 */
package alpha.xtractorxm360.android.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class HiddenUpdate implements KvmSerializable {
	
	public String mso;
	public String updateFile;
	public String error;
	public String updatePublishDate;
	
	public HiddenUpdate()	{
	}

	/**
	 * A null reply or a missing property leaves the field null. A SoapPrimitive is turned into its
	 * text, a plain String is taken as is, and any other value type is ignored, so the field again
	 * stays null.
	 */
	public HiddenUpdate(SoapObject soapObject)	{
		if (soapObject == null)
			return;
		
    	if (soapObject.hasProperty("mso"))	{
    		Object obj = soapObject.getProperty("mso");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	mso = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	mso = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("updateFile"))	{
    		Object obj = soapObject.getProperty("updateFile");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	updateFile = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	updateFile = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("error"))	{
    		Object obj = soapObject.getProperty("error");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	error = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	error = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("updatePublishDate"))	{
    		Object obj = soapObject.getProperty("updatePublishDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	updatePublishDate = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	updatePublishDate = (String) obj;
            }                	
        }
	}

	@Override
	public Object getProperty(int index) {
		// Index order matches getPropertyInfo: index 2 returns error here and is named "error"
		// there. Any index outside 0 to 3 returns null.
		switch(index){
		case 0:
			return mso;
		case 1:
			return updateFile;
		case 2:
			return error;
		case 3:
			return updatePublishDate;
		}
		return null;
	}	
	
	@Override
	public int getPropertyCount() {
		return 4;
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "mso";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "updateFile";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "error";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "updatePublishDate";
			break;
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
