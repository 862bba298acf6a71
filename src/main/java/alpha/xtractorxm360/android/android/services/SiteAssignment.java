/*
 * Represents one site assignment, a site ID with an optional scheduled visit time. It can be built
 * from a SOAP reply, written back through ksoap2's KvmSerializable contract, and stored as XML by
 * Simple through its annotations. The SoapObject constructor fills both fields, while setSiteInfo
 * attaches site details later, which only toString reads to build a display line.
 */
package alpha.xtractorxm360.android.android.services;

import alpha.xtractorxm360.android.android.configuration.Site;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="SiteAssignment")
public class SiteAssignment implements KvmSerializable,Serializable {
	
	public SiteAssignment()	{
		
	}
	
	public SiteAssignment(String siteID)	{
		this.siteID = siteID;
	}

	public SiteAssignment(SoapObject soapObject)	{
		if (soapObject == null)
			return;
		
    	if (soapObject.hasProperty("SiteID"))	{
    		Object obj = soapObject.getProperty("SiteID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
            	SoapPrimitive primitive =(SoapPrimitive) obj;
            	siteID = primitive.toString();
            }
            else if (obj!= null && obj instanceof String){
            	siteID = (String) obj;
            }                	
        }
    	
    	// The text is parsed in the device's default time zone, since the format sets none. An
    	// unparsable value is printed and swallowed, leaving scheduledVisitDate null.
    	if (soapObject.hasProperty("ScheduledVisitDate"))	{
    		Object obj = soapObject.getProperty("ScheduledVisitDate");
            try {
            	if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                	SoapPrimitive primitive =(SoapPrimitive) obj;
                	// The service sends an xsd:dateTime; any fraction or zone after the seconds is ignored.
                	scheduledVisitDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(primitive.toString());
                }
                else if (obj!= null && obj instanceof String){
                	scheduledVisitDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(obj.toString());
                }
            } catch (ParseException e) {
				e.printStackTrace();
			}                	
        }
	}
	@Element(name="SiteID")
	public String siteID;
	/**
	 * required=false lets Simple read XML with no ScheduledVisitDate element, leaving the field
	 * null.
	 */
	@Element(name="ScheduledVisitDate",required=false)
	public Date scheduledVisitDate;
	/**
	 * Not annotated, so Simple's XML form leaves it out; it is set only through setSiteInfo.
	 */
	private Site siteInfo;
	
	@Override
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return siteID;
		case 1:
			return scheduledVisitDate;
		} return null;	}
	

	@Override
	public int getPropertyCount() {
		return 2;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SiteID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ScheduledVisitDate";
			break;
		}
		
	}
	@Override
	public void setProperty(int index, Object value) {
		
	}
	
	@Override
	public String toString()
	{
		// Starts with siteID, then adds the street after a run of sixteen spaces and the city
		// after a comma, each separator only when text already precedes it. For example, ID "A1",
		// street "5 Elm" and city "Town" give "A1", sixteen spaces, then "5 Elm, Town". A null ID
		// with no street gives just "Town".
		StringBuilder builder = new StringBuilder(siteID == null?"":siteID);
		if (siteInfo != null)
		{
			if (siteInfo.getStreet() != null && !siteInfo.getStreet().isEmpty())
			{
				if (builder.length() > 0)
					builder.append("                "); 
				builder.append(siteInfo.getStreet());
			}
			if (siteInfo.city != null && !siteInfo.city.isEmpty())
			{
				if (builder.length() > 0)
					builder.append(", "); 
				builder.append(siteInfo.city);
			}
		}
		return builder.toString();
	}

	public void setSiteInfo(Site site) {
		siteInfo = site;
	}
}
