/*
 * Defines the string keys that name report fields, and lookups that select battery keys for four
 * battery strings, A to D, with four batteries each. The list getters add keys in a fixed
 * string-then-battery order, and callers read entries by position. getBattTotalCommonID and
 * getBatteryIndividualCommonIDsForTotalVoltage work as inverses: one maps a per-battery voltage
 * key to its string total, and the other maps a string total back to its four battery keys.
 * batteryReplacementFields is built once while the class loads and cannot be changed afterwards.
 * The lookups compare and return literal values, and a field's name can differ from its value, as
 * battA1Manufacturer holding "BattA1Type" shows.
 */
package alpha.xtractorxm360.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only static members are declared and there is no explicit constructor, so any instance created
 * through the default constructor holds no state of its own.
 */
public class CommonIDMapping {
	/**Lookup table that translates a system's specific battery field IDs to a set of common IDs.
	 * The list was done in the following order:
	 * String A, String B, String C, String D<br>
	 * Battery #1, 2, 3, 4.<br>
	 * For example: position 0 would be battery A1, position 1 would be battery A2, and so on.  To find the components for battery A, check positions 0 to 3.
	 *  For String B, check positions 4-7, String C would be 8-11, and String D would be 12-15.
	 */
	public static final ArrayList<String> getBatteryVoltageCommonIDs() {
		// Capacity 16 is four strings times four batteries. An entry's position is 4 * stringIndex
		// + (batteryNumber - 1), with A as 0 through D as 3, so battery C3 lands at 4 * 2 + 2 =
		// 10, which is "BattC3VNoLoad".
		final ArrayList<String> commonIDs = new ArrayList<String>(16);
		
		//Battery No Load Voltage Fields
		//String A
		commonIDs.add(CommonIDMapping.battA1Voltage);
		commonIDs.add(CommonIDMapping.battA2Voltage);
		commonIDs.add(CommonIDMapping.battA3Voltage);
		commonIDs.add(CommonIDMapping.battA4Voltage);
		
		//String B
		commonIDs.add(CommonIDMapping.battB1Voltage);
		commonIDs.add(CommonIDMapping.battB2Voltage);
		commonIDs.add(CommonIDMapping.battB3Voltage);
		commonIDs.add(CommonIDMapping.battB4Voltage);
		
		//String C
		commonIDs.add(CommonIDMapping.battC1Voltage);
		commonIDs.add(CommonIDMapping.battC2Voltage);
		commonIDs.add(CommonIDMapping.battC3Voltage);
		commonIDs.add(CommonIDMapping.battC4Voltage);
		
		//String D
		commonIDs.add(CommonIDMapping.battD1Voltage);
		commonIDs.add(CommonIDMapping.battD2Voltage);
		commonIDs.add(CommonIDMapping.battD3Voltage);
		commonIDs.add(CommonIDMapping.battD4Voltage);
		
		// The result always has 16 entries and no nulls, because every add uses a literal
		// constant.
		return commonIDs;
	}
	
	/**Lookup table that translates a system's Custom IDs to a set of common IDs
	 * It follows the order as follows:
	 * String A, String B, String C, String D
	 * Battery #1, 2, 3, 4
	 * For example, position 0 would be the custom ID for battery A1, position 1 would be the custom ID for battery A2 and so on.
	 * So, to find the custom IDs for battery A, check positions 0-3
	 * For String B, check positions 4-7
	 * For String C, check positions 8-11
	 * For String D, check positions 12-15
	 */
	public static final ArrayList<String> getBatteryVoltageUnderLoadCommonIDs() {
		// Uses the same 16-slot layout as getBatteryVoltageCommonIDs, so index i in both lists
		// names the same battery. For example, index 5 is B2: "BattB2VNoLoad" in that list and
		// "BattB2VLoad" in this one.
		final ArrayList<String> commonIDs = new ArrayList<String>(16);

		//Voltage Under Load Fields
		//String A
		commonIDs.add(CommonIDMapping.battA1VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battA2VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battA3VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battA4VoltageUnderLoad);

		//String B
		commonIDs.add(CommonIDMapping.battB1VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battB2VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battB3VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battB4VoltageUnderLoad);
		
		//String C
		commonIDs.add(CommonIDMapping.battC1VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battC2VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battC3VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battC4VoltageUnderLoad);
		
		//String D
		commonIDs.add(CommonIDMapping.battD1VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battD2VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battD3VoltageUnderLoad);
		commonIDs.add(CommonIDMapping.battD4VoltageUnderLoad);

		// Code that pairs this list with the no-load list by position depends on both methods
		// adding strings A to D and batteries 1 to 4 in the same order, so changes must be made to
		// both together.
		return commonIDs;
	}
	
	/** Returns the total Battery Voltage field for a given individual battery Voltage field
	 * @param batteryFieldID
	 */
	public static String getBattTotalCommonID(String batteryFieldID){
		// Each test is an exact, case-sensitive equals on the argument, and the || stops at the
		// first match. The four no-load groups are checked before the four under-load groups, but
		// all 32 keys are distinct, so that order never changes the answer. A null argument throws
		// NullPointerException on this first equals call, before any logging.
		if(batteryFieldID.equals(CommonIDMapping.battA1Voltage) || batteryFieldID.equals(CommonIDMapping.battA2Voltage) || batteryFieldID.equals(CommonIDMapping.battA3Voltage) || batteryFieldID.equals(CommonIDMapping.battA4Voltage)) {
			// Example: "BattA3VNoLoad" fails the first two comparisons, matches the third, and
			// returns "StringAVNoLoad".
			return CommonIDMapping.battATotalVoltageNoLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battB1Voltage) || batteryFieldID.equals(CommonIDMapping.battB2Voltage) || batteryFieldID.equals(CommonIDMapping.battB3Voltage) || batteryFieldID.equals(CommonIDMapping.battB4Voltage)) {
			return CommonIDMapping.battBTotalVoltageNoLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battC1Voltage) || batteryFieldID.equals(CommonIDMapping.battC2Voltage) || batteryFieldID.equals(CommonIDMapping.battC3Voltage) || batteryFieldID.equals(CommonIDMapping.battC4Voltage)) {
			return CommonIDMapping.battCTotalVoltageNoLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battD1Voltage) || batteryFieldID.equals(CommonIDMapping.battD2Voltage) || batteryFieldID.equals(CommonIDMapping.battD3Voltage) || batteryFieldID.equals(CommonIDMapping.battD4Voltage)) {
			return CommonIDMapping.battDTotalVoltageNoLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battA1VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battA2VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battA3VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battA4VoltageUnderLoad)) {
			return CommonIDMapping.battATotalVoltageUnderLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battB1VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battB2VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battB3VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battB4VoltageUnderLoad)) {
			return CommonIDMapping.battBTotalVoltageUnderLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battC1VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battC2VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battC3VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battC4VoltageUnderLoad)) {
			return CommonIDMapping.battCTotalVoltageUnderLoad;
		}else if(batteryFieldID.equals(CommonIDMapping.battD1VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battD2VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battD3VoltageUnderLoad) || batteryFieldID.equals(CommonIDMapping.battD4VoltageUnderLoad)) {
			return CommonIDMapping.battDTotalVoltageUnderLoad;
		}
		// Any other key reaches this point, including a manufacturer key such as "BattA1Type" or a
		// string total key itself. The message is passed to Utilities.println and the caller gets
		// null, so the result needs a null check before use or before it is passed to
		// getBatteryIndividualCommonIDsForTotalVoltage.
		Utilities.println("WHAT KIND OF BATTERY COMMON ID ARE YOU FEEDING ME?!");
		return null;
	}

	/** Returns the individual battery Voltage Common IDs for a given Battery Total Voltage Common ID string
	 * @param totalVoltageCommonID -
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getBatteryIndividualCommonIDsForTotalVoltage(String totalVoltageCommonID) {
		// Capacity 4 fits the four battery keys of one string. For each of the 32 per-battery
		// voltage keys x, passing getBattTotalCommonID(x) here returns a list that contains x.
		// Example: "BattB2VNoLoad" gives "StringBVNoLoad", which gives the B1 to B4 no-load keys.
		// A null argument throws NullPointerException on the first equals.
		final ArrayList<String> commonIDs = new ArrayList<String>(4);
		
		// On a match the list is filled and returned at once, so later comparisons never run and
		// the list always holds exactly four keys of one string.
		if(totalVoltageCommonID.equals(CommonIDMapping.battATotalVoltageNoLoad)) {
			commonIDs.add(CommonIDMapping.battA1Voltage);
			commonIDs.add(CommonIDMapping.battA2Voltage);
			commonIDs.add(CommonIDMapping.battA3Voltage);
			commonIDs.add(CommonIDMapping.battA4Voltage);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battBTotalVoltageNoLoad)) {
			commonIDs.add(CommonIDMapping.battB1Voltage);
			commonIDs.add(CommonIDMapping.battB2Voltage);
			commonIDs.add(CommonIDMapping.battB3Voltage);
			commonIDs.add(CommonIDMapping.battB4Voltage);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battCTotalVoltageNoLoad)) {
			commonIDs.add(CommonIDMapping.battC1Voltage);
			commonIDs.add(CommonIDMapping.battC2Voltage);
			commonIDs.add(CommonIDMapping.battC3Voltage);
			commonIDs.add(CommonIDMapping.battC4Voltage);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battDTotalVoltageNoLoad)) {
			commonIDs.add(CommonIDMapping.battD1Voltage);
			commonIDs.add(CommonIDMapping.battD2Voltage);
			commonIDs.add(CommonIDMapping.battD3Voltage);
			commonIDs.add(CommonIDMapping.battD4Voltage);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battATotalVoltageUnderLoad)) {
			commonIDs.add(CommonIDMapping.battA1VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battA2VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battA3VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battA4VoltageUnderLoad);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battBTotalVoltageUnderLoad)) {
			commonIDs.add(CommonIDMapping.battB1VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battB2VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battB3VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battB4VoltageUnderLoad);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battCTotalVoltageUnderLoad)) {
			commonIDs.add(CommonIDMapping.battC1VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battC2VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battC3VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battC4VoltageUnderLoad);
			return commonIDs;
		}
		else if(totalVoltageCommonID.equals(CommonIDMapping.battDTotalVoltageUnderLoad)) {
			commonIDs.add(CommonIDMapping.battD1VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battD2VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battD3VoltageUnderLoad);
			commonIDs.add(CommonIDMapping.battD4VoltageUnderLoad);
			return commonIDs;
		}
		// Unknown totals end here, including per-battery keys passed by mistake. The result is
		// null rather than an empty list, so a caller cannot loop over it without checking first.
		Utilities.println("WHAT KIND OF BATTERY TOTAL VOLTAGE COMMON ID ARE YOU FEEDING ME?!");
		return null;
	}

	/**Returns the Common IDs for the Battery Total Voltage fields. The format is as follows:
	 * For String A: index[0] is StringAVNoLoad, index[1] is StringAVLoad
	 * For String B: index[0] is StringBVNoLoad, index[1] is StringBVLoad
	 * For String C: index[0] is StringCVNoLoad, index[1] is StringCVLoad
	 * For String D: index[0] is StringDVNoLoad, index[1] is StringDVLoad
	 * @param stringID
	 */
	public static final ArrayList<String> getBatteryTotalCommonIDs(String stringID) {
		// The result always has exactly two entries: index 0 is the no-load total and index 1 is
		// the under-load total. Only uppercase "A" to "D" match. For any other letter both locals
		// stay null and the list is [null, null], which still has size 2, so a size check cannot
		// tell a valid letter from an invalid one. A null stringID throws NullPointerException.
		final ArrayList<String> commonIDs = new ArrayList<String>();

		//Battery Total Voltage Fields
		String stringTotalVoltageNoLoadCommonID = null, stringTotalVoltageUnderLoadCommonID = null;
		// Example: "B" yields ["StringBVNoLoad", "StringBVLoad"], the two totals that
		// getBattTotalCommonID returns for B batteries.
		if(stringID.equals("A")) {
			stringTotalVoltageNoLoadCommonID = CommonIDMapping.battATotalVoltageNoLoad;
			stringTotalVoltageUnderLoadCommonID = CommonIDMapping.battATotalVoltageUnderLoad;
		}
		else if(stringID.equals("B")) {
			stringTotalVoltageNoLoadCommonID = CommonIDMapping.battBTotalVoltageNoLoad;
			stringTotalVoltageUnderLoadCommonID = CommonIDMapping.battBTotalVoltageUnderLoad;
		}
		else if(stringID.equals("C")) {
			stringTotalVoltageNoLoadCommonID = CommonIDMapping.battCTotalVoltageNoLoad;
			stringTotalVoltageUnderLoadCommonID = CommonIDMapping.battCTotalVoltageUnderLoad;
		}
		else if(stringID.equals("D")) {
			stringTotalVoltageNoLoadCommonID = CommonIDMapping.battDTotalVoltageNoLoad;
			stringTotalVoltageUnderLoadCommonID = CommonIDMapping.battDTotalVoltageUnderLoad;
		}

		// The adds come after the branches so that the two-entry shape holds on every path,
		// including the path where no letter matched.
		commonIDs.add(stringTotalVoltageNoLoadCommonID);
		commonIDs.add(stringTotalVoltageUnderLoadCommonID);

		return commonIDs;
	}

	/**Returns the Battery Fused Common ID for a given string
	 * @param stringID
	 */
	public static final String getBatteryStringFusedCommonID(String stringID) {
		// Builds the key by concatenation instead of a lookup. "A" gives "StringAFused", which
		// equals stringAFused. Any other text is also accepted and produces a key that matches no
		// constant; for example, "E" gives "StringEFused".
		return "String" + stringID + "Fused";
	}

	/**Returns the Battery component Common IDs for a given battery number and string ID. The format is as follows:
	 * index[0] is batTypeCommonID
	 * index[1] is batDateCommonID
	 * index[2] is batIDNumberCommonID
	 * index[3] is batVoltagePartNoLoadCommonID
	 * index[4] is batVoltagePartUnderLoadCommonID
	 * index[5] is batConductancePartCommonID
	 * index[6] is batConductanceCorrectedPartCommonID
	 * @param stringID -
	 * @param batteryNumber
	 * @param ignoreVoltageAndConductances when true, the ID number and corrected conductance IDs are left out
	 */
	public static final ArrayList<String> getBatteryCommonIDs(String stringID, int batteryNumber, boolean ignoreVoltageAndConductances) {
		// Each local below starts as null and is set only when the letter (uppercase "A" to "D")
		// and batteryNumber (1 to 4) both match. Any other pair yields a list of nulls with the
		// usual length of 7 or 5, not an empty list and not null.
		final ArrayList<String> commonIDs = new ArrayList<String>();
		String batTypeCommonID = null, batDateCommonID = null, batIDNumberCommonID = null, batVoltagePartNoLoadCommonID = null, batVoltagePartUnderLoadCommonID = null, batConductancePartCommonID = null, batConductanceCorrectedPartCommonID = null;
		//String A
		if(stringID.equals("A")) {
			// The seven keys for one battery share its letter and number. For A1 they are
			// "BattA1Type", "BattA1Date", "BattA1ID", "BattA1VNoLoad", "BattA1VLoad", "BattA1Mhos"
			// and "BattA1MhosCorrect".
			if(batteryNumber == 1) {
				batTypeCommonID = CommonIDMapping.battA1Manufacturer;
				batDateCommonID = CommonIDMapping.battA1DateCode;
				batIDNumberCommonID = CommonIDMapping.battA1IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battA1Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battA1VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battA1ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battA1ConductanceCorrected;
			}
			else if(batteryNumber == 2) {
				batTypeCommonID = CommonIDMapping.battA2Manufacturer;
				batDateCommonID = CommonIDMapping.battA2DateCode;
				batIDNumberCommonID = CommonIDMapping.battA2IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battA2Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battA2VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battA2ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battA2ConductanceCorrected;
			}
			else if(batteryNumber == 3) {
				batTypeCommonID = CommonIDMapping.battA3Manufacturer;
				batDateCommonID = CommonIDMapping.battA3DateCode;
				batIDNumberCommonID = CommonIDMapping.battA3IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battA3Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battA3VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battA3ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battA3ConductanceCorrected;
			}
			else if(batteryNumber == 4) {
				batTypeCommonID = CommonIDMapping.battA4Manufacturer;
				batDateCommonID = CommonIDMapping.battA4DateCode;
				batIDNumberCommonID = CommonIDMapping.battA4IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battA4Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battA4VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battA4ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battA4ConductanceCorrected;
			}
		}
		//String B
		else if(stringID.equals("B")) {
			if(batteryNumber == 1) {
				batTypeCommonID = CommonIDMapping.battB1Manufacturer;
				batDateCommonID = CommonIDMapping.battB1DateCode;
				batIDNumberCommonID = CommonIDMapping.battB1IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battB1Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battB1VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battB1ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battB1ConductanceCorrected;
			}
			else if(batteryNumber == 2) {
				batTypeCommonID = CommonIDMapping.battB2Manufacturer;
				batDateCommonID = CommonIDMapping.battB2DateCode;
				batIDNumberCommonID = CommonIDMapping.battB2IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battB2Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battB2VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battB2ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battB2ConductanceCorrected;
			}
			else if(batteryNumber == 3) {
				batTypeCommonID = CommonIDMapping.battB3Manufacturer;
				batDateCommonID = CommonIDMapping.battB3DateCode;
				batIDNumberCommonID = CommonIDMapping.battB3IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battB3Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battB3VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battB3ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battB3ConductanceCorrected;
			}
			else if(batteryNumber == 4) {
				batTypeCommonID = CommonIDMapping.battB4Manufacturer;
				batDateCommonID = CommonIDMapping.battB4DateCode;
				batIDNumberCommonID = CommonIDMapping.battB4IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battB4Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battB4VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battB4ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battB4ConductanceCorrected;
			}
		}
		//String C
		else if(stringID.equals("C")) {
			if(batteryNumber == 1) {
				batTypeCommonID = CommonIDMapping.battC1Manufacturer;
				batDateCommonID = CommonIDMapping.battC1DateCode;
				batIDNumberCommonID = CommonIDMapping.battC1IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battC1Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battC1VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battC1ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battC1ConductanceCorrected;
			}
			else if(batteryNumber == 2) {
				batTypeCommonID = CommonIDMapping.battC2Manufacturer;
				batDateCommonID = CommonIDMapping.battC2DateCode;
				batIDNumberCommonID = CommonIDMapping.battC2IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battC2Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battC2VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battC2ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battC2ConductanceCorrected;
			}
			else if(batteryNumber == 3) {
				batTypeCommonID = CommonIDMapping.battC3Manufacturer;
				batDateCommonID = CommonIDMapping.battC3DateCode;
				batIDNumberCommonID = CommonIDMapping.battC3IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battC3Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battC3VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battC3ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battC3ConductanceCorrected;
			}
			else if(batteryNumber == 4) {
				batTypeCommonID = CommonIDMapping.battC4Manufacturer;
				batDateCommonID = CommonIDMapping.battC4DateCode;
				batIDNumberCommonID = CommonIDMapping.battC4IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battC4Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battC4VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battC4ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battC4ConductanceCorrected;
			}
		}
		//String D
		else if(stringID.equals("D")) {
			if(batteryNumber == 1) {
				batTypeCommonID = CommonIDMapping.battD1Manufacturer;
				batDateCommonID = CommonIDMapping.battD1DateCode;
				batIDNumberCommonID = CommonIDMapping.battD1IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battD1Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battD1VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battD1ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battD1ConductanceCorrected;
			}
			else if(batteryNumber == 2) {
				batTypeCommonID = CommonIDMapping.battD2Manufacturer;
				batDateCommonID = CommonIDMapping.battD2DateCode;
				batIDNumberCommonID = CommonIDMapping.battD2IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battD2Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battD2VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battD2ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battD2ConductanceCorrected;
			}
			else if(batteryNumber == 3) {
				batTypeCommonID = CommonIDMapping.battD3Manufacturer;
				batDateCommonID = CommonIDMapping.battD3DateCode;
				batIDNumberCommonID = CommonIDMapping.battD3IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battD3Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battD3VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battD3ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battD3ConductanceCorrected;
			}
			else if(batteryNumber == 4) {
				batTypeCommonID = CommonIDMapping.battD4Manufacturer;
				batDateCommonID = CommonIDMapping.battD4DateCode;
				batIDNumberCommonID = CommonIDMapping.battD4IDNumber;
				batVoltagePartNoLoadCommonID = CommonIDMapping.battD4Voltage;
				batVoltagePartUnderLoadCommonID = CommonIDMapping.battD4VoltageUnderLoad;
				batConductancePartCommonID = CommonIDMapping.battD4ConductanceReading;
				batConductanceCorrectedPartCommonID = CommonIDMapping.battD4ConductanceCorrected;
			}
		}

		// The add order defines the index layout. With the flag false, the list has 7 entries that
		// match the documented indices. With the flag true it has 5: type 0, date 1, no-load
		// voltage 2, under-load voltage 3, conductance 4. The voltage and conductance keys are
		// still present; only the ID number and corrected conductance are dropped.
		commonIDs.add(batTypeCommonID);
		commonIDs.add(batDateCommonID);
		// Skipping the ID number at index 2 moves every later entry down by one position, so
		// callers must pick index positions according to the flag they passed.
		if(!ignoreVoltageAndConductances) commonIDs.add(batIDNumberCommonID);
		commonIDs.add(batVoltagePartNoLoadCommonID);
		commonIDs.add(batVoltagePartUnderLoadCommonID);
		commonIDs.add(batConductancePartCommonID);
		// The corrected conductance is added last, so leaving it out shortens the list without
		// moving any earlier entry.
		if(!ignoreVoltageAndConductances) commonIDs.add(batConductanceCorrectedPartCommonID);
		
		return commonIDs;
	}

	/**A map of field ids to change out values.  If there is no specific value associated with the field id (i.e. a man change that wasn't triggered by a failure), it will be mapped to the empty string.
	 * The field ids are the common install field ids and the change out values are the old install values
	 * There are some fields that aren't battery change out specific but are needed for detecting if a report is a change out report or not.
	 */
	public static final Map<String, String> batteryReplacementFields = initMap();

	/**A map of field ids to change out values.  If there is no specific value associated with the field id (i.e. a man change that wasn't triggered by a failure), it will be mapped to the empty string.
	 * The field ids are the common install field ids and the change out values are the old install values
	 * There are some fields that aren't battery change out specific but are needed for detecting if a report is a change out report or not.
	 */
	static private Map<String, String> initMap() {

		// Static initialisation runs this while the class loads, before the constant fields
		// further down are reached in text order. This works because every key used here is a
		// compile-time constant String that is inlined at compile time. If a referenced key were
		// given a non-constant initializer, such as a method call, it would still be null at this
		// point and the HashMap would store a null key.
		Map<String, String> map = new HashMap<String, String>();

		// These six are generic battery keys that carry no string letter or battery position.
		map.put(CommonIDMapping.battType, "");
		map.put(CommonIDMapping.battDate, "");
		map.put(CommonIDMapping.battMhos, "");
		map.put(CommonIDMapping.battVLoad, "");
		map.put(CommonIDMapping.battVNoLoad, "");
		map.put(CommonIDMapping.battID, "");

		// These string-level and self-test keys are not per-battery, but they are included in the
		// same map.
		map.put(CommonIDMapping.StringBattSeparator, "");
		map.put(CommonIDMapping.StringFused, "");
		map.put(CommonIDMapping.battSelfTestStartTime, "");
		map.put(CommonIDMapping.battSelfTestEndTime, "");

		// String count and batteries-per-string keys are kept alongside the battery data.
		map.put(CommonIDMapping.battNumBatteriesPerString, "");
		map.put(CommonIDMapping.battNumStrings, "");

		// battStringVoltagePart1 and battStringVoltagePart2 hold "String" and "Load", so these two
		// entries add those bare words as keys. "Load" is also the value of battVoltagePart2.
		map.put(CommonIDMapping.battStringVoltagePart1, "");
		map.put(CommonIDMapping.battStringVoltagePart2, "");

		// These are the totals for all four strings: no-load here and under-load below, the same
		// eight keys that getBattTotalCommonID can return.
		map.put(CommonIDMapping.battATotalVoltageNoLoad, "");
		map.put(CommonIDMapping.battBTotalVoltageNoLoad, "");
		map.put(CommonIDMapping.battCTotalVoltageNoLoad, "");
		map.put(CommonIDMapping.battDTotalVoltageNoLoad, "");

		map.put(CommonIDMapping.battATotalVoltageUnderLoad, "");
		map.put(CommonIDMapping.battBTotalVoltageUnderLoad, "");
		map.put(CommonIDMapping.battCTotalVoltageUnderLoad, "");
		map.put(CommonIDMapping.battDTotalVoltageUnderLoad, "");

		// From here, seven blocks of 16 add every per-battery key from A1 to D4, the same keys
		// getBatteryCommonIDs can return, for 112 entries. Together with the 22 keys above, the
		// map holds 134 distinct keys, all with the empty string as their value.
		map.put(CommonIDMapping.battA1Manufacturer, "");
		map.put(CommonIDMapping.battA2Manufacturer, "");
		map.put(CommonIDMapping.battA3Manufacturer, "");
		map.put(CommonIDMapping.battA4Manufacturer, "");

		map.put(CommonIDMapping.battB1Manufacturer, "");
		map.put(CommonIDMapping.battB2Manufacturer, "");
		map.put(CommonIDMapping.battB3Manufacturer, "");
		map.put(CommonIDMapping.battB4Manufacturer, "");

		map.put(CommonIDMapping.battC1Manufacturer, "");
		map.put(CommonIDMapping.battC2Manufacturer, "");
		map.put(CommonIDMapping.battC3Manufacturer, "");
		map.put(CommonIDMapping.battC4Manufacturer, "");

		map.put(CommonIDMapping.battD1Manufacturer, "");
		map.put(CommonIDMapping.battD2Manufacturer, "");
		map.put(CommonIDMapping.battD3Manufacturer, "");
		map.put(CommonIDMapping.battD4Manufacturer, "");

		map.put(CommonIDMapping.battA1DateCode, "");
		map.put(CommonIDMapping.battA2DateCode, "");
		map.put(CommonIDMapping.battA3DateCode, "");
		map.put(CommonIDMapping.battA4DateCode, "");

		map.put(CommonIDMapping.battB1DateCode, "");
		map.put(CommonIDMapping.battB2DateCode, "");
		map.put(CommonIDMapping.battB3DateCode, "");
		map.put(CommonIDMapping.battB4DateCode, "");

		map.put(CommonIDMapping.battC1DateCode, "");
		map.put(CommonIDMapping.battC2DateCode, "");
		map.put(CommonIDMapping.battC3DateCode, "");
		map.put(CommonIDMapping.battC4DateCode, "");

		map.put(CommonIDMapping.battD1DateCode, "");
		map.put(CommonIDMapping.battD2DateCode, "");
		map.put(CommonIDMapping.battD3DateCode, "");
		map.put(CommonIDMapping.battD4DateCode, "");

		map.put(CommonIDMapping.battA1IDNumber, "");
		map.put(CommonIDMapping.battA2IDNumber, "");
		map.put(CommonIDMapping.battA3IDNumber, "");
		map.put(CommonIDMapping.battA4IDNumber, "");

		map.put(CommonIDMapping.battB1IDNumber, "");
		map.put(CommonIDMapping.battB2IDNumber, "");
		map.put(CommonIDMapping.battB3IDNumber, "");
		map.put(CommonIDMapping.battB4IDNumber, "");

		map.put(CommonIDMapping.battC1IDNumber, "");
		map.put(CommonIDMapping.battC2IDNumber, "");
		map.put(CommonIDMapping.battC3IDNumber, "");
		map.put(CommonIDMapping.battC4IDNumber, "");

		map.put(CommonIDMapping.battD1IDNumber, "");
		map.put(CommonIDMapping.battD2IDNumber, "");
		map.put(CommonIDMapping.battD3IDNumber, "");
		map.put(CommonIDMapping.battD4IDNumber, "");

		map.put(CommonIDMapping.battA1Voltage, "");
		map.put(CommonIDMapping.battA2Voltage, "");
		map.put(CommonIDMapping.battA3Voltage, "");
		map.put(CommonIDMapping.battA4Voltage, "");

		map.put(CommonIDMapping.battB1Voltage, "");
		map.put(CommonIDMapping.battB2Voltage, "");
		map.put(CommonIDMapping.battB3Voltage, "");
		map.put(CommonIDMapping.battB4Voltage, "");

		map.put(CommonIDMapping.battC1Voltage, "");
		map.put(CommonIDMapping.battC2Voltage, "");
		map.put(CommonIDMapping.battC3Voltage, "");
		map.put(CommonIDMapping.battC4Voltage, "");

		map.put(CommonIDMapping.battD1Voltage, "");
		map.put(CommonIDMapping.battD2Voltage, "");
		map.put(CommonIDMapping.battD3Voltage, "");
		map.put(CommonIDMapping.battD4Voltage, "");

		map.put(CommonIDMapping.battA1VoltageUnderLoad, "");
		map.put(CommonIDMapping.battA2VoltageUnderLoad, "");
		map.put(CommonIDMapping.battA3VoltageUnderLoad, "");
		map.put(CommonIDMapping.battA4VoltageUnderLoad, "");

		map.put(CommonIDMapping.battB1VoltageUnderLoad, "");
		map.put(CommonIDMapping.battB2VoltageUnderLoad, "");
		map.put(CommonIDMapping.battB3VoltageUnderLoad, "");
		map.put(CommonIDMapping.battB4VoltageUnderLoad, "");

		map.put(CommonIDMapping.battC1VoltageUnderLoad, "");
		map.put(CommonIDMapping.battC2VoltageUnderLoad, "");
		map.put(CommonIDMapping.battC3VoltageUnderLoad, "");
		map.put(CommonIDMapping.battC4VoltageUnderLoad, "");

		map.put(CommonIDMapping.battD1VoltageUnderLoad, "");
		map.put(CommonIDMapping.battD2VoltageUnderLoad, "");
		map.put(CommonIDMapping.battD3VoltageUnderLoad, "");
		map.put(CommonIDMapping.battD4VoltageUnderLoad, "");

		map.put(CommonIDMapping.battA1ConductanceReading, "");
		map.put(CommonIDMapping.battA2ConductanceReading, "");
		map.put(CommonIDMapping.battA3ConductanceReading, "");
		map.put(CommonIDMapping.battA4ConductanceReading, "");

		map.put(CommonIDMapping.battB1ConductanceReading, "");
		map.put(CommonIDMapping.battB2ConductanceReading, "");
		map.put(CommonIDMapping.battB3ConductanceReading, "");
		map.put(CommonIDMapping.battB4ConductanceReading, "");

		map.put(CommonIDMapping.battC1ConductanceReading, "");
		map.put(CommonIDMapping.battC2ConductanceReading, "");
		map.put(CommonIDMapping.battC3ConductanceReading, "");
		map.put(CommonIDMapping.battC4ConductanceReading, "");

		map.put(CommonIDMapping.battD1ConductanceReading, "");
		map.put(CommonIDMapping.battD2ConductanceReading, "");
		map.put(CommonIDMapping.battD3ConductanceReading, "");
		map.put(CommonIDMapping.battD4ConductanceReading, "");

		map.put(CommonIDMapping.battA1ConductanceCorrected, "");
		map.put(CommonIDMapping.battA2ConductanceCorrected, "");
		map.put(CommonIDMapping.battA3ConductanceCorrected, "");
		map.put(CommonIDMapping.battA4ConductanceCorrected, "");

		map.put(CommonIDMapping.battB1ConductanceCorrected, "");
		map.put(CommonIDMapping.battB2ConductanceCorrected, "");
		map.put(CommonIDMapping.battB3ConductanceCorrected, "");
		map.put(CommonIDMapping.battB4ConductanceCorrected, "");

		map.put(CommonIDMapping.battC1ConductanceCorrected, "");
		map.put(CommonIDMapping.battC2ConductanceCorrected, "");
		map.put(CommonIDMapping.battC3ConductanceCorrected, "");
		map.put(CommonIDMapping.battC4ConductanceCorrected, "");

		map.put(CommonIDMapping.battD1ConductanceCorrected, "");
		map.put(CommonIDMapping.battD2ConductanceCorrected, "");
		map.put(CommonIDMapping.battD3ConductanceCorrected, "");
		map.put(CommonIDMapping.battD4ConductanceCorrected, "");

		// The unmodifiable view makes put, remove or clear on batteryReplacementFields throw
		// UnsupportedOperationException. The backing HashMap is held only by this method's local,
		// so its contents stay fixed. Iteration follows HashMap order, not the insertion order
		// above.
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * From here down the fields are the key strings themselves. Lookups compare values with
	 * equals, so editing a literal changes which stored field it names, while renaming a field
	 * leaves the key unchanged.
	 */
	public static final String uploadVersion = "UploadVersion";
	public static final String downstreamChanID = "DownstreamChanID";
	public static final String battCapacity = "BattCapacity";
	public static final String lockPresent ="LockPresent";
	public static final String securityBarPresent="SecurityBarPresent";
	public static final String deviceManufacturer = "DeviceManufacturer";
	/**
	 * Several values differ from their field names, for example "TimeonSite" for infoInitialUptime
	 * and "CMIPAddress" for ipAddr. Matching is on the value, with exact case.
	 */
	public static final String infoInitialUptime = "TimeonSite";
	public static final String ipAddr = "CMIPAddress";
	public static final String changeOutPrefix = "old";
	public static final String upstreamChanID = "UpstreamChanID";
	public static final String infoInitialUptimeStart = "TimeOnSiteStart";
	public static final String rxPower = "RxPower";
	public static final String dashboard_rxPower = "dashboard_rxPower";
	public static final String infoAdditionalUptime = "AdditionalReportTime";
	public static final String infoAdditionalUptimeStart = "AdditionalReportTimeStart";
	public static final String battReplaceReason = "BattReplacementReason";
	public static final String receptacleType = "ReceptacleType";
	public static final String internalBreaker = "InternalBreaker";
	public static final String externalBreaker = "ExternalBreaker";
	public static final String battReplaceNote = "BattReplacementNote";
	public static final String downstreamFreq = "DownstreamFrequency";
	public static final String upstreamFreq = "UpstreamFrequency";
	public static final String coLocateWVault = "CoLocateWVault";
	public static final String transponderType = "TransponderType";
	public static final String reportInitialUptime = "ReportInitialUptime";
	public static final String reportAdditionalUptime = "ReportAdditionalUptime";
	public static final String alphaGuardInstalled = "AlphaGuard";
	public static final String loggedReplace = "LoggedReplace";
	public static final String generatorAccessibility = "GeneratorAccessibility";
	public static final String isChangeOutReport = "isChangeOut";
	public static final String isManualReport = "isManualReport";
	public static final String inspSelfTestPerformed = "SelfTest";
	public static final String downstreamMod = "DownstreamMod";
	public static final String downstreamSymbolRate = "DownstreamSymbolRate";
	public static final String upstreamMod = "UpstreamMod";
	public static final String upstreamSymbolRate = "UpstreamSymbolRate";
	public static final String languageOfXtractor = "languageOfXtractor";
	public static final String uguardOnGroundWire = "UGuardOnGroundWire";
	public static final String releaseVersion = "ReleaseVersion";
	public static final String saveStatus = "saveStatus";
	public static final String unknownSiteDescription = "UnknownSiteDescription";
	public static final String inspGeneratorCord = "GeneratorCord";
	public static final String registrationKey = "RegistrationKey";
	public static final String macAddr = "CMMacAddress";
	public static final String downstreamLockStatus = "DownstreamLockStatus";
	public static final String webDefaultLanguage = "webDefaultLanguage";
	public static final String saveVersion = "SaveVersion";
	public static final String snr = "SNR";
	public static final String imageList = "Images";
	public static final String groundCurrent = "GroundCurrent";
	public static final String majorAlarms = "majorAlarms";
	public static final String minorAlarms = "minorAlarms";
	public static final String percentComplete = "percentComplete";
	public static final String percentRequiredComplete = "PercentRequiredComplete";
	public static final String pathToDataBeforeEdit = "pathToDataBeforeEdit";
	public static final String siteIDBeforeEdit = "siteIDBeforeEdit";
	public static final String dashboard_snr = "dashboard_snr";
	public static final String dashboard_txPower = "dashboard_txPower";
	public static final String numInvalidFields = "numInvalidFields";
	public static final String hasInvalidFields = "hasInvalidFields";
	public static final String txPower = "TxPower";
	public static final String upstreamLockStatus = "UpstreamLockStatus";
	public static final String firmwareVers = "CMFirmwareVer";
	public static final String deviceModel = "DeviceModel";
	public static final String controlSwitchInstalled = "ControlSwitchInstalled";
	public static final String connectToIPAddress = "connectToIPAddress";
	public static final String CoaxTVSS = "CoaxTVSS";
	public static final String ACIInstalled = "ACIInstalled";
	public static final String LRIInstalled = "LRIInstalled";
	public static final String AddressNotes = "AddressNotes";
	public static final String additionalSiteInformation = "Additional Site Information";
	public static final String PoweringANode = "PoweringANode";
	public static final String logicCard = "LogicCard";
	public static final String t3Timeouts = "T3Timeouts";
	public static final String t4Timeouts = "T4Timeouts";

	public static final String mib1 = "AlphaMIB1";
	public static final String mib2 = "AlphaMIB2";
	public static final String mib3 = "AlphaMIB3";
	public static final String mib4 = "AlphaMIB4";

	public static final String trap1 = "Trap1";
	public static final String trap2 = "Trap2";
	public static final String trap3 = "Trap3";
	public static final String trap4 = "Trap4";

	//MSO Info
	public static final String country = "Country";
	public static final String Region = "Region";
	public static final String State = "StateOrProvince";
	public static final String City = "City";
	/**
	 * Because this field is named System, the simple name System inside this class refers to this
	 * String, not java.lang.System. A call such as System.out.println written here would not
	 * compile, so java.lang.System must be written in full.
	 */
	public static final String System = "System";
	public static final String Hub = "Hub";
	public static final String TransformerNumber = "TransformerNumber";
	public static final String PSMapNum = "PSMapNum";
	public static final String Street = "Street";
	public static final String ZipCode = "Zip";
	public static final String PowerCoMeter = "PWRMeter";

	//Battery Component MIDs (4 per 4 string network)
	//Battery Partial Name
	public static final String battA1Manufacturer = "BattA1Type";
	public static final String battA2Manufacturer = "BattA2Type";
	public static final String battA3Manufacturer = "BattA3Type";
	public static final String battA4Manufacturer = "BattA4Type";

	public static final String battB1Manufacturer = "BattB1Type";
	public static final String battB2Manufacturer = "BattB2Type";
	public static final String battB3Manufacturer = "BattB3Type";
	public static final String battB4Manufacturer = "BattB4Type";

	public static final String battC1Manufacturer = "BattC1Type";
	public static final String battC2Manufacturer = "BattC2Type";
	public static final String battC3Manufacturer = "BattC3Type";
	public static final String battC4Manufacturer = "BattC4Type";

	public static final String battD1Manufacturer = "BattD1Type";
	public static final String battD2Manufacturer = "BattD2Type";
	public static final String battD3Manufacturer = "BattD3Type";
	public static final String battD4Manufacturer = "BattD4Type";

	//Battery Partial Date Code
	public static final String battA1DateCode = "BattA1Date";
	public static final String battA2DateCode = "BattA2Date";
	public static final String battA3DateCode = "BattA3Date";
	public static final String battA4DateCode = "BattA4Date";

	public static final String battB1DateCode = "BattB1Date";
	public static final String battB2DateCode = "BattB2Date";
	public static final String battB3DateCode = "BattB3Date";
	public static final String battB4DateCode = "BattB4Date";

	public static final String battC1DateCode = "BattC1Date";
	public static final String battC2DateCode = "BattC2Date";
	public static final String battC3DateCode = "BattC3Date";
	public static final String battC4DateCode = "BattC4Date";

	public static final String battD1DateCode = "BattD1Date";
	public static final String battD2DateCode = "BattD2Date";
	public static final String battD3DateCode = "BattD3Date";
	public static final String battD4DateCode = "BattD4Date";

	//Battery Partial ID Number
	public static final String battA1IDNumber = "BattA1ID";
	public static final String battA2IDNumber = "BattA2ID";
	public static final String battA3IDNumber = "BattA3ID";
	public static final String battA4IDNumber = "BattA4ID";

	public static final String battB1IDNumber = "BattB1ID";
	public static final String battB2IDNumber = "BattB2ID";
	public static final String battB3IDNumber = "BattB3ID";
	public static final String battB4IDNumber = "BattB4ID";

	public static final String battC1IDNumber = "BattC1ID";
	public static final String battC2IDNumber = "BattC2ID";
	public static final String battC3IDNumber = "BattC3ID";
	public static final String battC4IDNumber = "BattC4ID";

	public static final String battD1IDNumber = "BattD1ID";
	public static final String battD2IDNumber = "BattD2ID";
	public static final String battD3IDNumber = "BattD3ID";
	public static final String battD4IDNumber = "BattD4ID";

	//Battery Partial No Load Voltage Reading
	public static final String battA1Voltage = "BattA1VNoLoad";
	public static final String battA2Voltage = "BattA2VNoLoad";
	public static final String battA3Voltage = "BattA3VNoLoad";
	public static final String battA4Voltage = "BattA4VNoLoad";

	public static final String battB1Voltage = "BattB1VNoLoad";
	public static final String battB2Voltage = "BattB2VNoLoad";
	public static final String battB3Voltage = "BattB3VNoLoad";
	public static final String battB4Voltage = "BattB4VNoLoad";

	public static final String battC1Voltage = "BattC1VNoLoad";
	public static final String battC2Voltage = "BattC2VNoLoad";
	public static final String battC3Voltage = "BattC3VNoLoad";
	public static final String battC4Voltage = "BattC4VNoLoad";

	public static final String battD1Voltage = "BattD1VNoLoad";
	public static final String battD2Voltage = "BattD2VNoLoad";
	public static final String battD3Voltage = "BattD3VNoLoad";
	public static final String battD4Voltage = "BattD4VNoLoad";

	//Battery Partial Voltage Under Load Reading
	public static final String battA1VoltageUnderLoad = "BattA1VLoad";
	public static final String battA2VoltageUnderLoad = "BattA2VLoad";
	public static final String battA3VoltageUnderLoad = "BattA3VLoad";
	public static final String battA4VoltageUnderLoad = "BattA4VLoad";

	public static final String battB1VoltageUnderLoad = "BattB1VLoad";
	public static final String battB2VoltageUnderLoad = "BattB2VLoad";
	public static final String battB3VoltageUnderLoad = "BattB3VLoad";
	public static final String battB4VoltageUnderLoad = "BattB4VLoad";

	public static final String battC1VoltageUnderLoad = "BattC1VLoad";
	public static final String battC2VoltageUnderLoad = "BattC2VLoad";
	public static final String battC3VoltageUnderLoad = "BattC3VLoad";
	public static final String battC4VoltageUnderLoad = "BattC4VLoad";

	public static final String battD1VoltageUnderLoad = "BattD1VLoad";
	public static final String battD2VoltageUnderLoad = "BattD2VLoad";
	public static final String battD3VoltageUnderLoad = "BattD3VLoad";
	public static final String battD4VoltageUnderLoad = "BattD4VLoad";

	//Battery Partial Conductance Reading
	public static final String battA1ConductanceReading = "BattA1Mhos";
	public static final String battA2ConductanceReading = "BattA2Mhos";
	public static final String battA3ConductanceReading = "BattA3Mhos";
	public static final String battA4ConductanceReading = "BattA4Mhos";

	public static final String battB1ConductanceReading = "BattB1Mhos";
	public static final String battB2ConductanceReading = "BattB2Mhos";
	public static final String battB3ConductanceReading = "BattB3Mhos";
	public static final String battB4ConductanceReading = "BattB4Mhos";

	public static final String battC1ConductanceReading = "BattC1Mhos";
	public static final String battC2ConductanceReading = "BattC2Mhos";
	public static final String battC3ConductanceReading = "BattC3Mhos";
	public static final String battC4ConductanceReading = "BattC4Mhos";

	public static final String battD1ConductanceReading = "BattD1Mhos";
	public static final String battD2ConductanceReading = "BattD2Mhos";
	public static final String battD3ConductanceReading = "BattD3Mhos";
	public static final String battD4ConductanceReading = "BattD4Mhos";

	//Battery Partial Conductance Corrected Reading
	public static final String battA1ConductanceCorrected = "BattA1MhosCorrect";
	public static final String battA2ConductanceCorrected = "BattA2MhosCorrect";
	public static final String battA3ConductanceCorrected = "BattA3MhosCorrect";
	public static final String battA4ConductanceCorrected = "BattA4MhosCorrect";

	public static final String battB1ConductanceCorrected = "BattB1MhosCorrect";
	public static final String battB2ConductanceCorrected = "BattB2MhosCorrect";
	public static final String battB3ConductanceCorrected = "BattB3MhosCorrect";
	public static final String battB4ConductanceCorrected = "BattB4MhosCorrect";

	public static final String battC1ConductanceCorrected = "BattC1MhosCorrect";
	public static final String battC2ConductanceCorrected = "BattC2MhosCorrect";
	public static final String battC3ConductanceCorrected = "BattC3MhosCorrect";
	public static final String battC4ConductanceCorrected = "BattC4MhosCorrect";

	public static final String battD1ConductanceCorrected = "BattD1MhosCorrect";
	public static final String battD2ConductanceCorrected = "BattD2MhosCorrect";
	public static final String battD3ConductanceCorrected = "BattD3MhosCorrect";
	public static final String battD4ConductanceCorrected = "BattD4MhosCorrect";

	/**
	 * Both of these values are also keys in batteryReplacementFields. "Load" here has the same
	 * value as battVoltagePart2.
	 */
	public static final String battStringVoltagePart1 = "String";
	public static final String battStringVoltagePart2 = "Load";

	//Battery field name parts
	public static final String battVoltagePart1 = "Batt";
	public static final String battVoltagePart2 = "Load";
	public static final String battVoltagePartNoLoad = "VNoLoad";
	public static final String battConductancePart = "Mhos";
	public static final String battConductanceCorrectedSuffix = "Correct";

	//Battery String No Load Voltage Reading
	public static final String battATotalVoltageNoLoad = "StringAVNoLoad";
	public static final String battBTotalVoltageNoLoad = "StringBVNoLoad";
	public static final String battCTotalVoltageNoLoad = "StringCVNoLoad";
	public static final String battDTotalVoltageNoLoad = "StringDVNoLoad";

	//Battery String Under Load Voltage Reading
	public static final String battATotalVoltageUnderLoad = "StringAVLoad";
	public static final String battBTotalVoltageUnderLoad = "StringBVLoad";
	public static final String battCTotalVoltageUnderLoad = "StringCVLoad";
	public static final String battDTotalVoltageUnderLoad = "StringDVLoad";

	//Battery Other Info
	public static final String battCount = "BatteryCount";
	public static final String battTempTypesCombined = "BattTempTypesCombined";
	public static final String battTemp = "BatteryTemp";
	public static final String battTempF = "BatteryTempF";
	public static final String battTempComp = "TempComp";
	/**
	 * battDate through battVLoad are the six generic entries at the top of
	 * batteryReplacementFields.
	 */
	public static final String battDate = "BattDate";
	public static final String battMhos = "BattMhos";
	public static final String battType = "BattType";
	public static final String battID = "BattID";
	public static final String battVNoLoad = "BattVNoLoad";
	public static final String battVLoad = "BattVLoad";

	//Battery String Component MIDs
	public static final String StringBattSeparator = "StringBattSeparator";
	public static final String StringFused = "StringFused";
	public static final String battNumBatteriesPerString = "NumberOfBatteriesPerString";
	public static final String battNumStrings = "NumberOfBatteryStrings";
	public static final String battFloat = "FloatVCell";
	public static final String battChargerRefreshVoltage = "BattChargerRefreshVoltage";
	public static final String battChargerAccept = "AcceptVCell";
	public static final String battChargerCurrent = "ChargerCurrent";
	public static final String battChargerCurrentLimit = "ChargerLimit";
	public static final String battChargerMode = "ChargerMode";

	//Discharge Test Component MIDs
	public static final String DischargeSelfTest = "DischargeSelfTest";
	/**
	 * The start and end time keys are also keys of batteryReplacementFields.
	 */
	public static final String battSelfTestStartTime = "SelfTestStartTime";
	public static final String battSelfTestEndTime = "SelfTestEndTime";
	public static final String DischargeSelfTestDate = "DischargeSelfTestDate";
	public static final String DischargeSelfTestTemperature = "DischargeSelfTestTemperature";
	public static final String DischargeSelfTestMinutesBetweenRecords = "DischargeSelfTestMinutesBetweenRecords";
	public static final String DischargeOutage = "DischargeOutage";
	public static final String DischargeOutageDate = "DischargeOutageDate";
	public static final String DischargeOutageTemperature = "DischargeOutageTemperature";
	public static final String DischargeOutageMinutesBetweenRecords = "DischargeOutageMinutesBetweenRecords";
	public static final String DischargeOutagePointOfJustBeforeEOD = "DischargeOutagePointOfJustBeforeEOD";
	
	//Discharge Test Result MIDs
	//Self-Test Results
	public static final String battSelfTestStatus = "SelfTestStatus";
	public static final String RemainingRuntime = "RemainingRuntime";
	public static final String RemainingLifeExpectancy = "RemainingLifeExpectancy";

	//Power Supply MIDs
	public static final String psType9360 = "PSType9360";
	public static final String psPIM = "PIM";
	public static final String psSerial = "PSSerial";
	public static final String psNumber = "PSNumber";
	public static final String psMakeModel = "PSMakeModel";
	public static final String psCoLocateWNode = "PSCoLocateWNode";
	public static final String psDateCode = "PSDateCode";
	public static final String psRefurbDate = "PSRefurbDate";
	public static final String psTotalRunDays = "TotalRunDays";
	public static final String psACInputVoltage = "InputVoltage";
	public static final String psOutputVoltage = "OutputVoltage";
	public static final String psRatedACInputVoltage120Or240 = "InputVoltageSpec";
	public static final String psOutputVAC = "OutputVoltageSpec";
	public static final String psOutputCurrent1 = "OutputCurrent1";
	public static final String psOutputCurrent2 = "OutputCurrent2";
	public static final String psTamperSwitch = "TamperSwitch";
	public static final String psMetered = "PSMetered";
	public static final String psEventsTime = "PSEventsTime";
	public static final String psEventsNumber = "PSEventsNum";
	public static final String psFirmwareVers = "PSFirmwareVer";
	public static final String psEnclosureMakeModel = "EnclosureMakeModel";

	//Cabinet Info
	public static final String cabinetSnowShield = "CabinetSnowShield";
	public static final String cabinetCondition = "CabinetCondition";
	public static final String cabinetDepth = "CabinetDepth";

	//PM Action MIDs
	public static final String inspGrounded = "SiteGround";
	public static final String inspBattTempProbe = "BattTempProbe";
	public static final String inspCheckWires = "WireHarness";
	public static final String inspPadValue = "PadValue";
	public static final String inspCheckPadUndermining = "PadUndermin";
	public static final String inspBattsTight = "BattHardware";
	public static final String inspEnclosureTight = "EnclHardware";
	public static final String inspTapInstalled = "TapInstalled";
	public static final String inspDropInstalled = "DropInstalled";
	public static final String inspEventLogCleared = "PSEventLogCleared";
	public static final String inspCleanBatts = "CleanBatt";
	public static final String inspCleanDustDirt = "CleanedEncl";
	public static final String inspLAPFuctioning = "LAPFunc";
	public static final String inspCableSim = "CableSimValue";
	
	/**
	 * The value "EnclosureType" differs from the field name, so matching on the value is what
	 * counts.
	 */
	public static final String psUgAerial = "EnclosureType";
	public static final String projectID = "ProjID";
	public static final String datePretty = "ReportDatePretty";
	public static final String time12NoSec = "ReportTime12NoSeconds";
	public static final String infoFirstName = "FirstName";
	public static final String infoLastName = "LastName";
	public static final String infoTechNum = "PMServiceTechNum";
	public static final String infoContactNum = "ContactNum";
	public static final String infoOpenItems = "OpenItems";
	
	//Battery Str Separators
	public static final String stringAFused = "StringAFused";
	public static final String stringBFused = "StringBFused";
	public static final String stringCFused = "StringCFused";
	public static final String stringDFused = "StringDFused";

	/**
	 * Same shape with "BattSeparator": "String" + "A" + "BattSeparator" = "StringABattSeparator".
	 * No method here builds these keys.
	 */
	public static final String stringABattSeparator = "StringABattSeparator";
	public static final String stringBBattSeparator = "StringBBattSeparator";
	public static final String stringCBattSeparator = "StringCBattSeparator";
	public static final String stringDBattSeparator = "StringDBattSeparator";

	/**
	 * This method is package-private, unlike the other list getters, so only classes in this
	 * package can call it. It uses the same 16-slot order, so date index 10 is C3 ("BattC3Date")
	 * and lines up with index 10 of both voltage lists.
	 */
	static ArrayList<String> getBatteryDateCodeCommonIDs() {

		final ArrayList<String> commonIDs = new ArrayList<String>(16);

		//Battery Date
		commonIDs.add(CommonIDMapping.battA1DateCode);
		commonIDs.add(CommonIDMapping.battA2DateCode);
		commonIDs.add(CommonIDMapping.battA3DateCode);
		commonIDs.add(CommonIDMapping.battA4DateCode);

		commonIDs.add(CommonIDMapping.battB1DateCode);
		commonIDs.add(CommonIDMapping.battB2DateCode);
		commonIDs.add(CommonIDMapping.battB3DateCode);
		commonIDs.add(CommonIDMapping.battB4DateCode);

		commonIDs.add(CommonIDMapping.battC1DateCode);
		commonIDs.add(CommonIDMapping.battC2DateCode);
		commonIDs.add(CommonIDMapping.battC3DateCode);
		commonIDs.add(CommonIDMapping.battC4DateCode);

		commonIDs.add(CommonIDMapping.battD1DateCode);
		commonIDs.add(CommonIDMapping.battD2DateCode);
		commonIDs.add(CommonIDMapping.battD3DateCode);
		commonIDs.add(CommonIDMapping.battD4DateCode);



		// Always 16 entries and no nulls, since every add uses a literal constant.
		return commonIDs;
	}

	public static final String platform = "Platform";
	public static final String sdkVersion = "SDKVersion";

	public static final String cer = "CER";
	public static final String psInterval = "SelfTestInterval";
	public static final String psSelfTestDuration = "SelfTestDuration";
	/**
	 * Each numbered key is its prefix plus a digit, so battMatType3 is "BattMatType3". These
	 * concatenations of constants are constant expressions, fixed at compile time like plain
	 * literals.
	 */
	public static final String battMatQtyStart = "BattMatQty";
	public static final String battMatTypeStart = "BattMatType";
	public static final String battMatType1 = battMatTypeStart + "1";
	public static final String battMatQty1 = battMatQtyStart + "1";
	public static final String battMatType2 = battMatTypeStart + "2";
	public static final String battMatQty2 = battMatQtyStart + "2";
	public static final String battMatType3 = battMatTypeStart + "3";
	public static final String battMatQty3 = battMatQtyStart + "3";
	public static final String battMatType4 = battMatTypeStart + "4";
	public static final String battMatQty4 = battMatQtyStart + "4";
	public static final String battMatType5 = battMatTypeStart + "5";
	public static final String battMatQty5 = battMatQtyStart + "5";
	public static final String battMatType6 = battMatTypeStart + "6";
	public static final String battMatQty6 = battMatQtyStart + "6";

	/**
	 * Each workN quantity key is its part-number value plus "QTY", the value of
	 * workItemQuantityDistinguisher; for example, "PS05BatteryChangeOut" + "QTY". The numbers
	 * inside the values are zero-padded to two digits, while the field names are not.
	 */
	public static final String work1PartNum = "PS01TransponderInstallActivation";
	public static final String work1Qty = "PS01TransponderInstallActivationQTY";
	public static final String work2PartNum = "PS02TransponderInstallActivationNonAlpha";
	public static final String work2Qty = "PS02TransponderInstallActivationNonAlphaQTY";
	public static final String work3PartNum = "PS03DropRiser";
	public static final String work3Qty = "PS03DropRiserQTY";
	public static final String work4PartNum = "PS04InstallTap";
	public static final String work4Qty = "PS04InstallTapQTY";
	public static final String work5PartNum = "PS05BatteryChangeOut";
	public static final String work5Qty = "PS05BatteryChangeOutQTY";
	public static final String work6PartNum = "PS06ClearAlarms";
	public static final String work6Qty = "PS06ClearAlarmsQTY";
	public static final String work7PartNum = "PS07CompletePSPM3battery";
	public static final String work7Qty = "PS07CompletePSPM3batteryQTY";
	public static final String work8PartNum = "PS08CompletePSPM6battery";
	public static final String work8Qty = "PS08CompletePSPM6batteryQTY";
	public static final String work9PartNum = "PS09InstallBattChargerSystemAlphaGuard";
	public static final String work9Qty = "PS09InstallBattChargerSystemAlphaGuardQTY";
	public static final String work10PartNum = "PS10Changeoutcircuitbreaker";
	public static final String work10Qty = "PS10ChangeoutcircuitbreakerQTY";
	public static final String work11PartNum = "PS11Changeoutwiring";
	public static final String work11Qty = "PS11ChangeoutwiringQTY";
	public static final String work12PartNum = "PS12InstallGroundRod";
	public static final String work12Qty = "PS12InstallGroundRodQTY";
	public static final String work13PartNum = "PS13InstallBondGround";
	public static final String work13Qty = "PS13InstallBondGroundQTY";
	public static final String work14PartNum = "PS14InstallNewIndicatorlamps";
	public static final String work14Qty = "PS14InstallNewIndicatorlampsQTY";
	public static final String work15PartNum = "PS15DropRepair";
	public static final String work15Qty = "PS15DropRepairQTY";
	public static final String work16PartNum = "PS16ReplaceXMwithXM2orXM3sametrip";
	public static final String work16Qty = "PS16ReplaceXMwithXM2orXM3sametripQTY";
	public static final String work17PartNum = "PS17SeparateReturnTripCharge";
	public static final String work17Qty = "PS17SeparateReturnTripChargeQTY";
	public static final String work18PartNum = "PS18FieldAudit";
	public static final String work18Qty = "PS18FieldAuditQTY";
	public static final String work19PartNum = "PS19HourlyRate";
	public static final String work19Qty = "PS19HourlyRateQTY";
	public static final String work20PartNum = "PS20MaterialTransport";
	public static final String work20Qty = "PS20MaterialTransportQTY";
	public static final String work21PartNum = "PS21TransponderInstallActivationandCompletePM";
	public static final String work21Qty = "PS21TransponderInstallActivationandCompletePMQTY";
	
	/**
	 * Slot numbers run from 1 to 10 and are appended as decimal text, so slot 10 is
	 * "WorkItemPartNum10", one character longer than slots 1 to 9.
	 */
	public static final String workItemPartNumStart = "WorkItemPartNum";
	public static final String workItemPartNum1 = workItemPartNumStart + "1";
	public static final String workItemPartNum2 = workItemPartNumStart + "2";
	public static final String workItemPartNum3 = workItemPartNumStart + "3";
	public static final String workItemPartNum4 = workItemPartNumStart + "4";
	public static final String workItemPartNum5 = workItemPartNumStart + "5";
	public static final String workItemPartNum6 = workItemPartNumStart + "6";
	public static final String workItemPartNum7 = workItemPartNumStart + "7";
	public static final String workItemPartNum8 = workItemPartNumStart + "8";
	public static final String workItemPartNum9 = workItemPartNumStart + "9";
	public static final String workItemPartNum10 = workItemPartNumStart + "10";
	/**
	 * These quantity keys use the prefix "WorkItemQty"; they are not a part-number key plus "QTY"
	 * like the PS-numbered keys above.
	 */
	public static final String workItemQtyStart = "WorkItemQty";
	public static final String workItemQuantityDistinguisher = "QTY";
	public static final String workItemQty1 = workItemQtyStart + "1";
	public static final String workItemQty2 = workItemQtyStart + "2";
	public static final String workItemQty3 = workItemQtyStart + "3";
	public static final String workItemQty4 = workItemQtyStart + "4";
	public static final String workItemQty5 = workItemQtyStart + "5";
	public static final String workItemQty6 = workItemQtyStart + "6";
	public static final String workItemQty7 = workItemQtyStart + "7";
	public static final String workItemQty8 = workItemQtyStart + "8";
	public static final String workItemQty9 = workItemQtyStart + "9";
	public static final String workItemQty10 = workItemQtyStart + "10";
	/**
	 * "WorkItem" is also the start of "WorkItemPartNum" and "WorkItemQty", so a
	 * startsWith("WorkItem") test matches all three numbered families, not just workItem1 to
	 * workItem10.
	 */
	public static final String workItemStart = "WorkItem";
	public static final String workItem1 = workItemStart + "1";
	public static final String workItem2 = workItemStart + "2";
	public static final String workItem3 = workItemStart + "3";
	public static final String workItem4 = workItemStart + "4";
	public static final String workItem5 = workItemStart + "5";
	public static final String workItem6 = workItemStart + "6";
	public static final String workItem7 = workItemStart + "7";
	public static final String workItem8 = workItemStart + "8";
	public static final String workItem9 = workItemStart + "9";
	public static final String workItem10 = workItemStart + "10";
	
	public static final String AlarmCleared = "AlarmCleared";
	
	public static final String alphaGuardInstalledString1 = "AlphaGuardInstalledString1";
	public static final String alphaGuardInstalledString2 = "AlphaGuardInstalledString2";
	public static final String alphaGuardInstalledString3 = "AlphaGuardInstalledString3";
	public static final String alphaGuardInstalledString4 = "AlphaGuardInstalledString4";
	
	//ALARMS!
	public static final String alarmNameStart = "Alarm";
	public static final String alarmSeverityStart = "MajorMinor";
	public static final String alarmActionsTakenStart = "TechNotes";
	
	public static final String BusinessService = "BusinessService";
	public static final String Latitude = "GPSLat";
	public static final String Longitude = "GPSLong";
	public static final String MSOName = "MSOName";
	public static final String PoleNum = "PoleNum";
	public static final String SiteId = "SiteID";
	public static final String TagNum = "TagNum";
	public static final String TicketNum = "TicketNum";
	public static final String UtilityAccountNum = "UtilityAccountNumber";
	public static final String UtilityMeterNum = "UtilityMeterNumber";
	/**
	 * As with System above, a field named Date hides any Date type when the simple name is used as
	 * an expression qualifier in this class.
	 */
	public static final String Date = "ReportDate";
	public static final String Time = "ReportTime";
	public static final String Node = "Node";

	public static final String DualUtilitySwitch = "DualUtilitySwitch";
	
	//XM3 Power Monitoring Events
	public static final String XM3Part = "XM3";
	public static final String XM3DurationPart = "Duration";
	
	/**
	 * Each event type has three keys: a lifetime maximum duration, an event count without the
	 * "Duration" suffix, and a 24-hour maximum duration.
	 */
	public static final String XM3SAGLifeMaximumDuration = XM3Part + "SAGLifeMaximum" + XM3DurationPart;
	public static final String XM3SAGNumEvents = XM3Part + "SAGNumEvents";
	public static final String XM3SAG24HourMaximumDuration = XM3Part + "SAG24HourMaximum" + XM3DurationPart;

	public static final String XM3SurgeLifeMaximumDuration = XM3Part + "SurgeLifeMaximum" + XM3DurationPart;
	public static final String XM3SurgeNumEvents = XM3Part + "SurgeNumEvents";
	public static final String XM3Surge24HourMaximumDuration = XM3Part + "Surge24HourMaximum" + XM3DurationPart;

	public static final String XM3OutageLifeMaximumDuration = XM3Part + "OutageLifeMaximum" + XM3DurationPart;
	public static final String XM3OutageNumEvents = XM3Part + "OutageNumEvents";
	public static final String XM3Outage24HourMaximumDuration = XM3Part + "Outage24HourMaximum" + XM3DurationPart;

	public static final String XM3FreqShiftsLifeMaximumDuration = XM3Part + "FreqShiftsLifeMaximum" + XM3DurationPart;
	public static final String XM3FreqShiftsNumEvents = XM3Part + "FreqShiftsNumEvents";
	public static final String XM3FreqShifts24HourMaximumDuration = XM3Part + "FreqShifts24HourMaximum" + XM3DurationPart;
	
	/**
	 * The per-string XM3 keys use letters A to D, matching the battery string letters used
	 * elsewhere in this class.
	 */
	public static final String XM3StringAMeanVoltage = XM3Part + "StringAMeanVoltage";
	public static final String XM3StringBMeanVoltage = XM3Part + "StringBMeanVoltage";
	public static final String XM3StringCMeanVoltage = XM3Part + "StringCMeanVoltage";
	public static final String XM3StringDMeanVoltage = XM3Part + "StringDMeanVoltage";

	public static final String XM3StringAMaximumDelta = XM3Part + "StringAMaximumDelta";
	public static final String XM3StringBMaximumDelta = XM3Part + "StringBMaximumDelta";
	public static final String XM3StringCMaximumDelta = XM3Part + "StringCMaximumDelta";
	public static final String XM3StringDMaximumDelta = XM3Part + "StringDMaximumDelta";
	
	/**
	 * Five modules each get a hardware and firmware pair, "XM3" + module + "Hardware" or
	 * "Firmware". XM3SAGHardware starts with "XM3SAG", the same start as the SAG event keys above,
	 * so a prefix test on "XM3SAG" matches both groups.
	 */
	public static final String XM3DSMHardware = XM3Part + "DSM" + "Hardware";
	public static final String XM3DSMFirmware = XM3Part + "DSM" + "Firmware";
	public static final String XM3APPsHardware = XM3Part + "APPs" + "Hardware";
	public static final String XM3APPsFirmware = XM3Part + "APPs" + "Firmware";
	public static final String XM3InverterHardware = XM3Part + "Inverter" + "Hardware";
	public static final String XM3InverterFirmware = XM3Part + "Inverter" + "Firmware";
	public static final String XM3PDBHardware = XM3Part + "PDB" + "Hardware";
	public static final String XM3PDBFirmware = XM3Part + "PDB" + "Firmware";
	public static final String XM3SAGHardware = XM3Part + "SAG" + "Hardware";
	public static final String XM3SAGFirmware = XM3Part + "SAG" + "Firmware";
	
}
