/*
 * Carries a version record from a SOAP reply: an id, version text, release and sunset dates,
 * notes, an update file and script with their sizes, and an error text and code. The SoapObject
 * constructor copies each field by name. getProperty, getPropertyInfo and getPropertyCount
 * describe the same twelve fields by index 0 to 11 for ksoap2. The dates and isRequired stay raw
 * text, so callers must interpret them.
 */
package alpha.xtractorxm360.android.android.services;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class VersionReturn implements KvmSerializable {
	
	public VersionReturn()	{
		
	}

	/**
	 * A null reply leaves every string null and every int 0. Each property is read only if
	 * present, so an absent one keeps its default.
	 */
	public VersionReturn(SoapObject soapObject)	{
		if (soapObject == null)
			return;
		
    	if (soapObject.hasProperty("id"))	{
    		Object obj = soapObject.getProperty("id");
            // The integer fields id, updateFileSize, updateScriptSize and errorCode parse a
            // SoapPrimitive as a decimal int, so text "42" gives 42. Text that is not a whole
            // number in int range throws NumberFormatException out of the constructor.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	id = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	id = (Integer) obj;
            }                	
        }
    	// Text fields take a SoapPrimitive's string form, or a plain String as is. Any other value
    	// type is ignored and the field stays null.
    	if (soapObject.hasProperty("number"))	{
    		Object obj = soapObject.getProperty("number");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	number = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	number = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("isRequired"))	{
    		Object obj = soapObject.getProperty("isRequired");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	isRequired = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	isRequired = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("updateNotes"))	{
    		Object obj = soapObject.getProperty("updateNotes");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	updateNotes = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	updateNotes = (String) obj;
            }                	
        }
    	// The date is kept as the raw text from the reply, with no parsing or check; sunsetDate
    	// below is handled the same way.
    	if (soapObject.hasProperty("dateReleased"))	{
    		Object obj = soapObject.getProperty("dateReleased");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	dateReleased = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	dateReleased = (String) obj;
            }                	
        }
    	if (soapObject.hasProperty("sunsetDate"))	{
    		Object obj = soapObject.getProperty("sunsetDate");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	sunsetDate = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	sunsetDate = (String) obj;
            }                	
        }
    	// A size absent from the reply stays 0 even when updateFile is present, since the two are
    	// read as separate properties.
    	if (soapObject.hasProperty("updateFileSize"))	{
    		Object obj = soapObject.getProperty("updateFileSize");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	updateFileSize = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	updateFileSize = (Integer) obj;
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
    	if (soapObject.hasProperty("updateScriptSize"))	{
    		Object obj = soapObject.getProperty("updateScriptSize");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	updateScriptSize = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	updateScriptSize = (Integer) obj;
            }                	
        }
    	if (soapObject.hasProperty("updateScript"))	{
    		Object obj = soapObject.getProperty("updateScript");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	updateScript = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	updateScript = (String) obj;
            }                	
        }
    	// error and errorCode are copied like the other fields. The constructor does not branch on
    	// them, so a reply carrying an error still fills any other properties it has.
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
    	if (soapObject.hasProperty("errorCode"))	{
    		Object obj = soapObject.getProperty("errorCode");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	errorCode = Integer.parseInt(primitive.toString());
            }
            else if (obj!= null && obj instanceof Number){
            	errorCode = (Integer) obj;
            }                	
        }
	}

	/**
	 * Public fields, read directly by callers after construction. Their order here matches the
	 * index order used by getProperty and getPropertyInfo.
	 */
	public int id;
	public String number;
	public String isRequired;
	public String updateNotes;
	public String dateReleased;
	public String sunsetDate;
	public int updateFileSize;
	public String updateFile;
	public int updateScriptSize;
	public String updateScript;
	public String error;
	public int errorCode;
	
	@Override
	public Object getProperty(int index) {
		// The int fields are boxed to Integer on return. For example, index 6 returns
		// updateFileSize, and any index outside 0 to 11 returns null.
		switch(index){
		case 0:
			return id;
		case 1:
			return number;
		case 2:
			return isRequired;
		case 3:
			return updateNotes;
		case 4:
			return dateReleased;
		case 5:
			return sunsetDate;
		case 6:
			return updateFileSize;
		case 7:
			return updateFile;
		case 8:
			return updateScriptSize;
		case 9:
			return updateScript;
		case 10:
			return error;
		case 11:
			return errorCode;
		} return null;	}
	

	@Override
	public int getPropertyCount() {
		// Must equal the number of switch cases in getProperty and getPropertyInfo, because ksoap2
		// walks indexes from 0 up to this count.
		return 12;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Names match those read in the constructor, so a record written out by ksoap2 uses the
		// same property names the reply supplied. An index outside 0 to 11 leaves info unchanged.
		switch(index){
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "id";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "number";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "isRequired";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "updateNotes";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "dateReleased";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sunsetDate";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "updateFileSize";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "updateFile";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "updateScriptSize";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "updateScript";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "error";
			break;
		case 11:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "errorCode";
			break;
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
