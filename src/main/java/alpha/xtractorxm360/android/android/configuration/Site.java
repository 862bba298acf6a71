/*
 * Reads a site configuration file into a map of Site objects keyed by siteId without regard to
 * case, and writes the file's header values into the given user profile on the way. The file
 * starts with four header lines. Records follow, each a lead line and then eighteen value lines in
 * a fixed order, with every value taken from after the first "--->". A bad number, a short line or
 * an early end of input stops the whole import with an exception. After import, setAddressInfo can
 * lay an overriding street and address note over the imported ones, and getStreet and
 * getAddressNotes then return those.
 */
package alpha.xtractorxm360.android.android.configuration;

import alpha.xtractorxm360.android.android.common.UserProfile;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@Table(name = "Sites")
public class Site implements Serializable, Cloneable
{
	/**
	 * The separator between a line's label and its value; the import methods repeat the same
	 * string inline.
	 */
	public final static String DELIMITER = "--->";
	public Site()
	{
	}
	public static CaseInsensitiveMap<String, Site> importConfig(InputStreamReader isReader, UserProfile userProfile) throws Exception
	{
		BufferedReader reader = new BufferedReader(isReader);

		CaseInsensitiveMap<String, Site> sites = new CaseInsensitiveMap<>();
		String line;

		// Counts records from 1, one step per lead line, so error messages name the record that
		// failed.
		int pk = 0;

		// The four header lines must come first in this order: project id, msoName, region,
		// country. A header line without "--->" throws ArrayIndexOutOfBoundsException, and fewer
		// than four lines throw NullPointerException.
		userProfile.setProjectId(reader.readLine().split("--->")[1]);
		userProfile.setMsoName(reader.readLine().split("--->")[1]);
		userProfile.setRegion(reader.readLine().split("--->")[1]);
		userProfile.setCountry(reader.readLine().split("--->")[1]);

		while ((line = reader.readLine()) != null)
		{
			Site site = new Site();
			pk ++;
			try
			{
				String[] parts = line.split("--->");

				if (parts != null)
				{
					// The lead line of a record is normally discarded. Only a
					// "DisallowUndefinedSites--->value" line is acted on, and then the blank line
					// after it is consumed as well, so the siteId line still comes next.
					if (parts.length == 2)
					{
						if (parts[0].equalsIgnoreCase("DisallowUndefinedSites"))
						{
							try
							{
								// Boolean.valueOf gives true only for "true" in any case, so "yes"
								// or "1" set false rather than failing.
								userProfile.setDisallowUndefinedSites(Boolean.valueOf(parts[1].toLowerCase()));
							}
							catch (Exception ex)
							{
								throw new IllegalArgumentException(String.format("Site import(%d) - disallowsites: %s", pk, line), ex);
							}
							finally
							{
								//read the blank line;
								reader.readLine();
							}
						}
					}
				}

				// From here eighteen lines are read unconditionally. If input ends before all are
				// read, readLine returns null and split throws NullPointerException. A line with
				// nothing after "--->", such as "Zip--->", leaves that field null.
				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.siteId = parts[1];
					}
					catch (Exception ex)
					{
						// Each rethrown error passes the outer catch of this record to the caller.
						throw new IllegalArgumentException(String.format("Site import(%d) - site: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						// Float.parseFloat trims surrounding whitespace and accepts forms such as
						// "12.5" or "-1e2". Anything else, including a value that is a lone space,
						// is wrapped with the record number and line.
						site.gpsLat = Float.parseFloat(parts[1]);
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - gpsLat: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.gpsLong = Float.parseFloat(parts[1]);
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - gpsLong: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.street = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - street: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.addressNotes = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - addressNotes: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.city = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - city: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.stateOrProvince = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - stateOrProvince: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.zip = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - zip: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.system = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - system: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.hub = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - hub: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.node = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - node: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.pwrMeter = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - pwrMeter: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.utilityAccountNumber = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - utiltyAccountNumber: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.utilityMeterNumber = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - utilityMeterNumber: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.poleNum = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - poleNum: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.transformerNumber = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - transformerNumber: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						// Integer.parseInt does not trim, so " 42" fails here although the same
						// text would parse as a float above.
						site.ticketNum = Integer.parseInt(parts[1]);
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - ticketNum: %s", pk, line), ex);
					}
				}

				line = reader.readLine();
				parts = line.split("--->");
				if (parts.length > 1)
				{
					try
					{
						site.psMapNum = Integer.parseInt(parts[1]);
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("Site import(%d) - psMapNum: %s", pk, line), ex);
					}
				}

			}
			catch (Exception ex)
			{
				// a faulty or truncated record fails the import, so the caller learns of it
				throw ex;
			}
			// A later record with the same siteId, compared without case, replaces the earlier one.
			site.userProfile = userProfile;
			// This is read from the profile only after the header has passed its project id to
			// setProjectId; the column is marked non-null.
			site.projectId = userProfile.getProjectId();
			sites.put(site.siteId, site);
		}

		return sites;
	}
	public static CaseInsensitiveMap<String, Site> importConfig(String fullPath, UserProfile userProfile) throws Exception
	{
		FileInputStream fis = new FileInputStream(fullPath);
		InputStreamReader isr = new InputStreamReader(fis);

		try
		{
			return importConfig(isr, userProfile);
		}
		finally
		{
			isr.close();
		}
	}
	/**
	 * Marks the site overridden. From then on getStreet and getAddressNotes return these two
	 * values, even null ones, in place of the imported street and addressNotes.
	 */
	public void setAddressInfo(String street, String addressNotes)
	{
		isOverridden = true;
		this.overriddenStreet = street;
		this.overriddenAddressNotes = addressNotes;
	}
	public String getStreet()
	{
		return isOverridden ? overriddenStreet : street;
	}
	public String getAddressNotes()
	{
		return isOverridden ? overriddenAddressNotes : addressNotes;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares userProfile and the other object
	 * references. Cloneable on the class keeps this from throwing.
	 */
	@Override
	public Site clone() throws CloneNotSupportedException
	{
		return (Site) super.clone();
	}


	@Column(name = "UserProfile")
	public UserProfile userProfile;
	@Column(name = "ProjectId", notNull = true)
	public String projectId;
	/**
	 * Unique, indexed and non-null in storage, matching its role as the map key in the import.
	 */
	@Column(name = "SiteID", index = true, unique = true, notNull = true)
	public String siteId;
	/**
	 * The boxed Float and, further down, Integer fields stay null when the file gives no value for
	 * them.
	 */
	@Column(name = "GPSLat")
	public Float gpsLat;
	@Column(name = "GPSLong")
	public Float gpsLong;
	@Column(name = "Street")
	public String street;
	@Column(name = "AddressNotes")
	public String addressNotes;
	@Column(name = "City")
	public String city;
	@Column(name = "StateOrProvince")
	public String stateOrProvince;
	@Column(name = "Zip")
	public String zip;
	@Column(name = "System")
	public String system;
	@Column(name = "Hub")
	public String hub;
	@Column(name = "Node")
	public String node;
	@Column(name = "PWRMeter")
	public String pwrMeter;
	@Column(name = "UtilityAccountNumber")
	public String utilityAccountNumber;
	@Column(name = "UtilityMeterNumber")
	public String utilityMeterNumber;
	@Column(name = "PoleNum")
	public String poleNum;
	@Column(name = "TransformerNumber")
	public String transformerNumber;
	@Column(name = "TicketNum")
	public Integer ticketNum;
	@Column(name = "PSMapNum")
	public Integer psMapNum;
	public boolean isValidated;
	public boolean isOverridden;
	public String overriddenStreet;
	public String overriddenAddressNotes;
}
