/*
 * Collects the site assignments found in a SOAP reply and exposes them as a list for ksoap2 and
 * for Simple XML, with every element written under the root "assignments".
 */
package alpha.xtractorxm360.android.android.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="assignments")
public class SiteAssignmentList implements KvmSerializable,Serializable {
	
	public SiteAssignmentList()	{
		
	}
	
	/**
	 * inline=true writes each SiteAssignment straight under the root, with no wrapping list
	 * element.
	 */
	@ElementList(inline=true)
	private List<SiteAssignment> siteAssignments = new ArrayList<SiteAssignment>();
	
	public SiteAssignmentList(SoapObject soapObject) {
		if (soapObject == null)
			return;
		
		if (soapObject != null) {
			int count = soapObject.getPropertyCount();
			for (int i=0;i<count;i++){
				Object obj = soapObject.getProperty(i);				
				// Only children whose class is exactly SoapObject become assignments. Primitive or
				// null children are skipped, so list positions need not match reply indexes.
				if (obj != null && obj.getClass().equals(SoapObject.class))	{
					SoapObject item = (SoapObject) soapObject.getProperty(i);
					siteAssignments.add(new SiteAssignment(item));
				}
			}
		}
	}

	@Override
	public Object getProperty(int index) {		
		return siteAssignments.get(index);
	}

	@Override
	public int getPropertyCount() {
		return siteAssignments.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			info.name = "siteassignment";
			info.type = SiteAssignment.class;
	}

	@Override
	public void setProperty(int index, Object value) {
		 
	}	
	
	/**
	 * Returns the live list, so changes made by the caller alter this object.
	 */
	public List<SiteAssignment> getSiteAssignments()	{
		return siteAssignments;
	}
	

}
