/*
 * Per-row item model for a bound list: updateData stores the SiteAssignment it is given for each
 * row and ignores the index.
 */
package alpha.xtractorxm360.android.android.viewmodels;

import alpha.xtractorxm360.android.android.services.SiteAssignment;

import java.io.Serializable;

import org.robobinding.itempresentationmodel.ItemPresentationModel;

public class SiteAssignmentViewModel implements
		ItemPresentationModel<SiteAssignment>, Serializable {
	protected SiteAssignment siteAssignment;


	@Override
	public void updateData(int index, SiteAssignment siteAssignment) {
		this.siteAssignment = siteAssignment;

	}

}
