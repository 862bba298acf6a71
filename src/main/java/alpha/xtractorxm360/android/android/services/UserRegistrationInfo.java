/*
 * Carries three integer flags of a user registration, read by name from a SOAP reply and described
 * to ksoap2 by index through KvmSerializable. Each flag keeps 0 when the reply is null, when the
 * property is missing, or when its value has an unhandled type.
 */
package alpha.xtractorxm360.android.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class UserRegistrationInfo implements KvmSerializable {
	
	public UserRegistrationInfo() {
		
	}

	public UserRegistrationInfo(SoapObject soapObject) {
		if (soapObject == null)
			return;
		
    	// A SoapPrimitive is parsed as a decimal integer, so text "1" gives 1, while non-numeric
    	// text throws NumberFormatException out of the constructor. The same rule holds for
    	// IsRevoked and IsDemo.
    	if (soapObject.hasProperty("IsVerified"))	{
    		Object obj = soapObject.getProperty("IsVerified");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	isVerified = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	isVerified = (Integer) obj;
            }                	
        }

    	if (soapObject.hasProperty("IsRevoked"))	{
    		Object obj = soapObject.getProperty("IsRevoked");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	isRevoked = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	isRevoked = (Integer) obj;
            }                	
        }

    	if (soapObject.hasProperty("IsDemo"))	{
    		Object obj = soapObject.getProperty("IsDemo");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	isDemo = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	isDemo = (Integer) obj;
            }                	
        }
	}
	
	public int isVerified;
	public int isRevoked;
	public int isDemo;
	
	@Override
	public Object getProperty(int index) {
		// The int fields are boxed to Integer on return. The index order is 0 IsVerified, 1
		// IsRevoked, 2 IsDemo, matching getPropertyInfo, and any other index returns null.
		switch(index){
		case 0:
			return isVerified;
		case 1:
			return isRevoked;
		case 2:
			return isDemo;
		} return null;	}
	

	@Override
	public int getPropertyCount() {
		return 3;
	}
	/**
	 * An index outside 0 to 2 leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IsVerified";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IsRevoked";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "IsDemo";
			break;
		}
		
	}
	@Override
	public void setProperty(int index, Object value) {
		
	}
}
