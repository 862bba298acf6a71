/*
 * An abstract Simple XML root that gives every log data subclass an integer index element with a
 * getter and a setter.
 */
package alpha.xtractorxm360.android.android.transponder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public abstract class BaseLogData {
	@Element
	private Integer index;

	public BaseLogData() {

	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}
}
