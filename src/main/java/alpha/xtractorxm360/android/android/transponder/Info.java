/*
 * Pairs a Xhdx value with a System value, both set by the constructor. toString shows them through
 * each part's own toString.
 */
package alpha.xtractorxm360.android.android.transponder;

public class Info {
	private Xhdx xhdx;
	private System system;
	
	public Info(Xhdx xhdx, System system)
	{
		this.xhdx = xhdx;
		this.system = system;
	}
	
	public Xhdx getXhdx() {
		return xhdx;
	}
	public void setXhdx(Xhdx xhdx) {
		this.xhdx = xhdx;
	}
	public System getSystem() {
		return system;
	}
	public void setSystem(System system) {
		this.system = system;
	}
	 @Override
	public String toString() {
		return "Info [xhdx=" + xhdx + ", system=" + system + "]";
	}
	
}
