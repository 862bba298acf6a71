/*
 * Holds one form section: an ordered list of pages plus an id, a hidden flag and an indicator
 * type. The no-arg constructor passes null, which keeps the empty list, so getPages returns null
 * only after setPages(null).
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.XTBaseModel;

import java.util.ArrayList;
import java.util.Collection;

public class Section extends XTBaseModel{
    ArrayList<Page> pages = new ArrayList<Page>();
    public String sectionId;
	boolean hidden;
	String indicatorType;

    public Section(ArrayList<Page> pages) {
        super();
        if(pages != null) this.pages = pages;
    }

    public Section() {
       this(null);
    }

    public Collection <Page> getPages() {
        return pages;
    }

	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}

    public String getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public boolean getHidden() {
		return hidden;
	}

	public String getIndicatorType() {
		return indicatorType;
	}

	public void setIndicatorType(String indicatorType) {
		this.indicatorType = indicatorType;
	}
}
