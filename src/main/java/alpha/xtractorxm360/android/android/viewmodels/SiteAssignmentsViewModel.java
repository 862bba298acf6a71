/*
 * Presentation model for a list of site assignments. onAfterInject copies the current profile's
 * assignments into a new list, which needs profileManager set before it runs. A list item click
 * then looks up the clicked entry and passes its siteID to the ProfileManager as the selected
 * site.
 */
package alpha.xtractorxm360.android.android.viewmodels;

import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.services.SiteAssignment;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.presentationmodel.ItemPresentationModel;
import org.robobinding.viewattribute.adapterview.ItemClickEvent;

public class SiteAssignmentsViewModel extends AbstractPresentationModel
		implements Serializable {

	ProfileManager profileManager;
	List<SiteAssignment> siteAssignments;

	void onAfterInject() {
		// If the profile has no assignments, siteAssignments stays null, and later clicks do
		// nothing.
		if (this.profileManager.getCurrentProfile().siteAssignments != null) {
			siteAssignments = Lists.newArrayList(this.profileManager
					.getCurrentProfile().siteAssignments.getSiteAssignments());
		}
	}

	/**
	 * Each list element is bound through its own SiteAssignmentViewModel.
	 */
	@ItemPresentationModel(SiteAssignmentViewModel.class)
	public List<SiteAssignment> getSiteAssignments() {
		return this.siteAssignments;
	}

	public void siteAssignmentSelected(ItemClickEvent event) {
		SiteAssignment siteAssignment;
		if (this.siteAssignments != null) {
			// The click position indexes the copied list; a null entry leads to a null site id
			// being passed on.
			siteAssignment = this.siteAssignments.get(event.getPosition());
			String siteId = siteAssignment != null ? siteAssignment.siteID
					: null;
			// Selection from a click always passes true for invalidate.
			this.setSelectedSite(siteId, true);

		}
	}

	public void setSelectedSite(String siteID, boolean invalidate) {
		this.profileManager.setSelectedSite(siteID, invalidate);
	}
}
