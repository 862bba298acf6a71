/*
 * Power supply families that GeneralBaseData.getPowerSupplyType sorts model names into, with
 * Unknown otherwise.
 */
package alpha.xtractorxm360.android.android.transponder;

public enum PowerSupplyType {
	Unknown,
	XM2300HP,
	XM31,
	XM3,
	XM2,
	XM1,
	GMX
}
