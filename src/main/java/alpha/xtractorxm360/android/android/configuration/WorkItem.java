/*
 * Reads work items from text into a list in file order, each tied to the user profile and holding
 * the part numbers listed under it. A record is a lead line that is read and ignored, then short
 * description, long description and per lines, then part lines up to a line of seventeen dashes or
 * the end of input. The path overload opens the file, delegates and closes it.
 */
package alpha.xtractorxm360.android.android.configuration;

import alpha.xtractorxm360.android.android.common.UserProfile;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "WorkItems")
public class WorkItem implements Serializable
{
	public static final String DELIMITER = "--->";

	public static List<WorkItem> importConfig(InputStreamReader isReader, UserProfile userProfile) throws Exception
	{
		BufferedReader reader = new BufferedReader(isReader);

		List<WorkItem> workItems = new ArrayList<>();
		String line;
		// Record number from 1, put in front of both descriptions and used in error messages. For
		// example, a short description "Replace fuse" in the second record becomes "2 - Replace
		// fuse".
		int pk = 1;
		// the first line of each record is skipped
		while ((line = reader.readLine()) != null)
		{
			WorkItem workItem = new WorkItem();
			// If input ends within these three lines, readLine returns null and split throws
			// NullPointerException.
			line = reader.readLine();
			String[] parts = line.split("--->");
			if (parts.length > 1)
			{
				try
				{
					workItem.shortDesc = String.format("%d - %s", pk, parts[1]);
				}
				catch (Exception ex)
				{
					throw new IllegalArgumentException(String.format("WorkItem import(%d) - shortDes: %s", pk, line), ex);
				}
			}

			line = reader.readLine();
			parts = line.split("--->");
			if (parts.length > 1)
			{
				try
				{
					workItem.longDesc = String.format("%d - %s", pk, parts[1]);
				}
				catch (Exception ex)
				{
					throw new IllegalArgumentException(String.format("WorkItem import(%d) - longDes: %s", pk, line), ex);
				}
			}

			line = reader.readLine();
			parts = line.split("--->");
			if (parts.length > 1)
			{
				try
				{
					workItem.per = parts[1];
				}
				catch (Exception ex)
				{
					throw new IllegalArgumentException(String.format("WorkItem import(%d) - per: %s", pk, line), ex);
				}
			}
			workItem.userProfile = userProfile;
			int partIndex = 1;

			workItem.parts = new ArrayList<>();
			while ((line = reader.readLine()) != null)
			{
				// Compared ignoring case. The separator ends this item's parts, and the outer loop
				// then reads the next line as the next record's ignored lead line.
				if (line.equalsIgnoreCase("-----------------"))
				{
					break;
				}
				// Every line before the separator adds a part, so a blank line gives a part with a
				// null partNumber.
				WorkItemPart part = new WorkItemPart();
				parts = line.split("--->");

				if (parts.length > 1)
				{
					try
					{
						part.partNumber = parts[1];
					}
					catch (Exception ex)
					{
						throw new IllegalArgumentException(String.format("WorkItem import(%d:%d) - partNumber: %s", pk, partIndex, line), ex);
					}
				}

				part.workItem = workItem;
				workItem.parts.add(part);
			}

			workItems.add(workItem);
			pk++;
		}

		return workItems;
	}
	public static List<WorkItem> importConfig(String fullPath, UserProfile userProfile) throws Exception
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
	@Override
	public String toString()
	{
		return shortDesc == null ? "" : shortDesc;
	}

	public List<WorkItemPart> parts;
	@Column(name = "UserProfile")
	public UserProfile userProfile;
	@Column(name = "ShortDesc")
	public String shortDesc;
	@Column(name = "LongDesc")
	public String longDesc;
	@Column(name = "Per")
	public String per;
}
