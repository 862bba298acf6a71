/*
 * One part number of a work item, linked back to it; toString gives the number, which is null when
 * its line held no value.
 */
package alpha.xtractorxm360.android.android.configuration;

import com.activeandroid.annotation.Column;

import java.io.Serializable;

public class WorkItemPart implements Serializable
{
	@Override
	public String toString()
	{
		return this.partNumber;
	}

	@Column(name = "WorkItem")
	public WorkItem workItem;
	@Column(name = "PartNumber")
	public String partNumber;
}
