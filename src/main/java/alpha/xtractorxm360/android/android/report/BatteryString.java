/*
 * Models one lettered battery string of a report (A to D) as up to four BatteryInfo entries,
 * rebuilt from the report's keyed answers and written back to them. The constructor reads answers
 * keyed like BattA1VNoLoad through initializeBatteries. Callers then edit the list and the two
 * flags and call save, which saves each battery, recomputes the voltage totals, writes the fused
 * and separator flags, notifies observers and clears replaced copies. saveOldBatt instead records
 * the string under oldString and oldBatt keys in both the answer map and the replaced-answer map
 * before the report's saveOldAnswers runs. The Report given to the constructor is handed to each
 * BatteryInfo created here and is read and written directly.
 */
package alpha.xtractorxm360.android.android.report;

import alpha.xtractorxm360.android.android.AlphaApplication_;
import alpha.xtractorxm360.android.android.common.ProfileManager;
import alpha.xtractorxm360.android.android.common.ProfileManager_;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BatteryString extends Observable {

	/**
	 * Lettered string names tried in order by getReportBatteryStrings, so the returned list is
	 * ordered A, B, C, D.
	 */
	private static final String[] batteryStringPrefixes = { "A", "B", "C", "D" };
	String stringName;
	ArrayList<BatteryInfo> batteries = new ArrayList<BatteryInfo>();
	/**
	 * Null until set or read from the report; save and saveOldBatt write the fused answer only
	 * when it is non-null, as YES or NO.
	 */
	Boolean stringFused;
	/**
	 * Same null rule as stringFused, applied to the separator answer.
	 */
	Boolean separatorPresent;
	/**
	 * Source and target of every answer this class reads or writes; initializeBatteries
	 * dereferences it, so the constructor needs a non-null report.
	 */
	Report report;

	/**
	 * Batteries are loaded at once, so stringName and report must be assigned before
	 * initializeBatteries runs.
	 */
	public BatteryString(String aStringName, Report aReport) {
		stringName = aStringName;
		report = aReport;
		initializeBatteries();
	}

	/**
	 * Returns null when no slot produced a battery. String A never does, because it is not
	 * deletable and so keeps its first three slots even when they are empty; B, C and D return
	 * null when slot 1 holds no parsable data.
	 */
	static BatteryString createBatteryString(String aStringName, Report report) {
		BatteryString batteryString = new BatteryString(aStringName, report);
		if (batteryString.getBatteries().size() > 0) {
			return batteryString;
		} else {
			return null;
		}
	}

	public void setReport(Report aReport) {
		report = aReport;
	}

	/**
	 * Each isFieldRequired call sits left of ||, so all ten fields are queried every time; the
	 * result is true if any one of them is required.
	 */
	public static boolean isRequired() {
		ProfileManager profileManager = ProfileManager_
				.getInstance_(AlphaApplication_.getInstance());
		boolean result = false;

		result = profileManager.isFieldRequired("BattType") || result;
		result = profileManager.isFieldRequired("BattDate") || result;
		result = profileManager.isFieldRequired("BattID") || result;
		result = profileManager.isFieldRequired("BattMhos") || result;
		result = profileManager.isFieldRequired("BattVLoad") || result;
		result = profileManager.isFieldRequired("BattVNoLoad") || result;
		result = profileManager.isFieldRequired("StringBattSeparator") || result;
		result = profileManager.isFieldRequired("StringFused") || result;
		result = profileManager.isFieldRequired("BattReplacementReason") || result;
		result = profileManager.isFieldRequired("BattReplacementNote") || result;
		return result;
	}

	/**
	 * Returns null for a null report; otherwise a list of the strings that have at least one
	 * battery, which always includes A.
	 */
	public static List<BatteryString> getReportBatteryStrings(Report report) {
		if (report == null) {
			return null;
		}
		List<BatteryString> batStrings = new ArrayList<BatteryString>();
		for (String stringName : batteryStringPrefixes) {
			BatteryString batString = BatteryString.createBatteryString(
					stringName, report);
			if (batString != null) {
				batStrings.add(batString);
			}
		}
		return batStrings;
	}

	public String getStringName() {
		return stringName;
	}

	/**
	 * Maps A to D, case-insensitively, to 0 to 3, so b gives 1; any other name throws
	 * IllegalArgumentException.
	 */
	public int getStringIndex() {
		if (stringName.equalsIgnoreCase("A")) {
			return 0;
		} else if (stringName.equalsIgnoreCase("B")) {
			return 1;
		} else if (stringName.equalsIgnoreCase("C")) {
			return 2;
		} else if (stringName.equalsIgnoreCase("D")) {
			return 3;
		} else {
			throw new IllegalArgumentException("Invalid battery string name "
					+ stringName);
		}
	}

	public List<BatteryInfo> getBatteries() {
		return batteries;
	}

	public void addBattery(BatteryInfo newBatteryInfo) {
		batteries.add(newBatteryInfo);
	}

	/**
	 * An index at or beyond the size is ignored; a negative index reaches ArrayList.remove, which
	 * throws IndexOutOfBoundsException. Only the in-memory list changes; no report answer is
	 * removed here.
	 */
	public void removeBattery(int removeIndex) {
		if (removeIndex < batteries.size()) {
			batteries.remove(removeIndex);
		}
	}

	/**
	 * Order matters: batteries are saved before the totals are recomputed from their readings, and
	 * observers are notified only after every answer is written.
	 */
	public void save() {
		for (BatteryInfo eachBatteryInfo : batteries) {
			eachBatteryInfo.save();
		}
		// Called for the side effect of writing String<name>VNoLoad and String<name>VLoad; the
		// returned sums are discarded.
		getNoLoadTotal();
		getUnderLoadTotal();
		// Written with value 0 on every save, while saveOldBatt writes 1 under the
		// oldContainsReplacedBattData key.
		Answer containsReplaced = new Answer("ContainsReplacedBattData", 0, false);
			 report.setAnswer("ContainsReplacedBattData",containsReplaced);
		
		if (stringFused != null) {
			// For string C the key is StringCFused; an existing answer is updated in place rather
			// than replaced by a new one.
			String fusedKey = String.format("String%sFused", stringName);
			Answer fusedAnswer = report.getAnswer(fusedKey);
			if (fusedAnswer == null) {
				fusedAnswer = new Answer(fusedKey,
						stringFused ? "YES" : "NO", false);
			} else {
				fusedAnswer.setValue(stringFused ? "YES" : "NO");
			}
			report.setAnswer(fusedKey, fusedAnswer);
		}

		if (separatorPresent != null) {
			String seperatorPresentKey = String.format(
					"String%sBattSeparator", stringName);
			Answer separatorAnswer = report.getAnswer(seperatorPresentKey);
			if (separatorAnswer == null) {
				separatorAnswer = new Answer(seperatorPresentKey,
						separatorPresent ? "YES" : "NO", false);
			} else {
				separatorAnswer.setValue(separatorPresent ? "YES"
						: "NO");
			}
			report.setAnswer(seperatorPresentKey,
					separatorAnswer);
		}
		setChanged();
		notifyObservers();
		// Removes the replaced-answer copies held by each battery and under this string's
		// separator, fused and total keys.
		deleteOld();

	}
		
	/**
	 * Copies reason and notes onto each battery before that battery's saveOldBatt, then stores
	 * string-level data under old-prefixed keys in both the answer map and the replaced-answer
	 * map.
	 */
	public void saveOldBatt(String reason, String notes) {
		for (BatteryInfo eachBatteryInfo : batteries) {
			eachBatteryInfo.setReplacementReason(reason);
			eachBatteryInfo.setReplacementNote(notes);
			eachBatteryInfo.saveOldBatt(eachBatteryInfo.isExtracted());
		}
		// These write oldString<name>VNoLoad and oldString<name>VLoad to both maps.
		getOldNoLoadTotal();
		getOldUnderLoadTotal();
		Answer containsReplaced = new Answer("oldContainsReplacedBattData", 1, false);
			 report.setReplacedAnswer("oldContainsReplacedBattData",containsReplaced);
		
		// For string B the key is oldBattBReplacementReason; unlike the fused and separator
		// answers, a new Answer is always built even when one already exists.
		String oldReasonKey = String.format("oldBatt%sReplacementReason", stringName);
		Answer oldReasonAnswer = new Answer(oldReasonKey, reason, false);
		report.setAnswer(oldReasonKey, oldReasonAnswer);
		report.setReplacedAnswer(oldReasonKey, oldReasonAnswer);
		
		String oldNotesKey = String.format("oldBatt%sReplacementNote", stringName);
		Answer oldNotesAnswer = new Answer(oldNotesKey, notes, false);
		report.setAnswer(oldNotesKey, oldNotesAnswer);
		report.setReplacedAnswer(oldNotesKey, oldNotesAnswer);
		
		if (stringFused != null) {
			String fusedKey = String.format("oldString%sFused", stringName);
			Answer fusedAnswer = report.getAnswer(fusedKey);
			if (fusedAnswer == null) {
				fusedAnswer = new Answer(fusedKey,
						stringFused ? "YES" : "NO", false);
			} else {
				fusedAnswer.setValue(stringFused ? "YES" : "NO");
			}
			report.setAnswer(fusedKey, fusedAnswer);
			report.setReplacedAnswer(fusedKey, fusedAnswer);
		}

		if (separatorPresent != null) {
			String seperatorPresentKey = String.format(
					"oldString%sBattSeparator", stringName);
			Answer separatorAnswer = report.getAnswer(seperatorPresentKey);
			if (separatorAnswer == null) {
				separatorAnswer = new Answer(seperatorPresentKey,
						separatorPresent ? "YES" : "NO", false);
			} else {
				separatorAnswer.setValue(separatorPresent ? "YES"
						: "NO");
			}
			report.setAnswer(seperatorPresentKey,
					separatorAnswer);
			report.setReplacedAnswer(seperatorPresentKey,
					separatorAnswer);
		}
		// Runs after every old-prefixed answer has been set, so all of them are present when the
		// report's saveOldAnswers runs.
		report.saveOldAnswers();
		
		// The string-level keys deleteOld removes are unprefixed, so the oldString and oldBatt
		// keys written above are not among them.
		deleteOld();	

	}


	/* true when the first battery's no-load voltage was extracted */
	public boolean isExtracted() {
		boolean extracted = false;
		// An empty list reports false; only battery 0's VNoLoad answer is consulted.
		if (batteries != null && batteries.size() > 0) {
			Answer vNoLoadAnswer = report.getAnswer(batteries.get(0).getBattVNoLoadKey());
			if (vNoLoadAnswer != null && vNoLoadAnswer.getIsExtracted()) {
				extracted = true;
			}
		}
		return extracted;
	}

	/**
	 * Rebuilds the list from report answers for slots 1 to 4. For string B, slot 2 gives battId B2
	 * and the keys BattB2Type, BattB2Date, BattB2ID, BattB2VNoLoad, BattB2VLoad, BattB2Mhos and
	 * BattB2MhosCorrect.
	 */
	void initializeBatteries() {
		if (batteries == null) {
			batteries = new ArrayList<BatteryInfo>();
		}
		// Clearing first means a repeated call does not append duplicates.
		batteries.clear();
		for (int i = 1; i <= 4; i++) {
			String battId = String.format("%s%d", stringName, i);
			
			boolean aExtracted = false;
			String battKey = String.format("Batt%s", battId.toString());
			String battTypeKey = String.format("%sType", battKey);
			String battDateKey = String.format("%sDate", battKey);
			String battIDKey = String.format("%sID", battKey);
			String battVNoLoadKey = String.format("%sVNoLoad", battKey);
			String battVLoadKey = String.format("%sVLoad", battKey);
			String battMhosKey = String.format("%sMhos", battKey);
			String battMhosCorrectKey = String.format("%sMhosCorrect", battKey);
			String fusedKey = String
					.format("String%sFused", stringName);
			String battSepPresentKey = String.format(
					"String%sBattSeparator", stringName);
			// The fused and separator keys do not depend on the slot, so each pass re-reads the
			// same answers; any value other than yes, in any case, sets false.
			if (report.getAnswer(fusedKey) != null
					&& report.getAnswer(fusedKey).getValue() != null) {
				Answer fusedAnswer = report.getAnswer(fusedKey);
				try {
					this.setStringFused(fusedAnswer
							.getValue().toString()
							.equalsIgnoreCase("yes"));
				} catch (Exception ex) {
					// Ignore Exception
				}
			}
			if (report.getAnswer(battSepPresentKey) != null
					&& report.getAnswer(battSepPresentKey).getValue() != null) {
				Answer sepPresentAnswer = report.getAnswer(battSepPresentKey);
				try {
					this.setSeparatorPresent(sepPresentAnswer
							.getValue().toString()
							.equalsIgnoreCase("yes"));
				} catch (Exception ex) {
					// Ignore Exception
				}
			}
			String aBatteryType = null;
			if (report.getAnswer(battTypeKey) != null)
				aBatteryType = report.getAnswer(battTypeKey).toString();
			Integer aBatteryDate = null;
			if (report.getAnswer(battDateKey) != null
					&& report.getAnswer(battDateKey).getValue() != null) {
				try {
					// A value that fails to parse is left null and so counts as empty in the stop
					// test below.
					aBatteryDate = Integer.parseInt(report.getAnswer(battDateKey).toString());
				} catch (Exception ex) {
					// Eat the exception
				}
			}
			String aIDNumber = null;
			if (report.getAnswer(battIDKey) != null
					&& report.getAnswer(battIDKey).getValue() != null) {
				aIDNumber = report.getAnswer(battIDKey).toString();
			}
			Integer aBatteryMhoReading = null;
			if (report.getAnswer(battMhosKey) != null
					&& report.getAnswer(battMhosKey).getValue() != null) {
				try {
					aBatteryMhoReading = Integer.parseInt(report
							.getAnswer(battMhosKey).toString());
				} catch (Exception ex) {
					// Eat the exception
				}
			}
			Integer aMhosCorrectToKelvin = null;
			if (report.getAnswer(battMhosCorrectKey) != null
					&& report.getAnswer(battMhosCorrectKey).getValue() != null) {
				try {
					aMhosCorrectToKelvin = Integer.parseInt(report
							.getAnswer(battMhosCorrectKey).toString());
				} catch (Exception ex) {
					// Eat the exception
				}
			}
			Float aNoLoadVoltageReading = null;
			if (report.getAnswer(battVNoLoadKey) != null
					&& report.getAnswer(battVNoLoadKey).getValue() != null) {
				try {
					aNoLoadVoltageReading = Float.parseFloat(report
							.getAnswer(battVNoLoadKey).toString());
					// Set only after the voltage parses, so an unparsable VNoLoad leaves the slot
					// marked as not extracted.
					aExtracted = report.getAnswer(battVNoLoadKey).getIsExtracted();
				} catch (Exception ex) {
					// Eat the exception
				}
			}
			Float aLoadedVoltageReading = null;
			if (report.getAnswer(battVLoadKey) != null
					&& report.getAnswer(battVLoadKey).getValue() != null) {
				try {
					aLoadedVoltageReading = Float.parseFloat(report
							.getAnswer(battVLoadKey).toString());
				} catch (Exception ex) {
					// Eat the exception
				}
			}
			// stop at the first empty battery slot when the string is
			// deletable, or when the last slot is empty
			if ((isDeletable() && aBatteryType == null
					&& aBatteryDate == null && aIDNumber == null
					&& aBatteryMhoReading == null
					&& aMhosCorrectToKelvin == null
					&& aNoLoadVoltageReading == null && aLoadedVoltageReading == null)
					|| (i == 4 && aBatteryType == null && aBatteryDate == null
							&& aIDNumber == null && aBatteryMhoReading == null
							&& aMhosCorrectToKelvin == null
							&& aNoLoadVoltageReading == null && aLoadedVoltageReading == null)) {
				// Breaking skips the later slots even if they hold data. For B to D, isDeletable
				// sees an empty list on slot 1, so an empty slot 1 yields no batteries; after that
				// it depends on the first battery's VNoLoad answer. String A is never deletable,
				// so only an empty slot 4 is dropped.
				break;
			}
			BatteryInfo newBatteryInfo = BatteryInfo.create(battId, report, aExtracted);
			batteries.add(newBatteryInfo);
		}
	}

	/**
	 * Joins non-null IDs with a comma and a space: IDs 12, null and 15 give 12, 15, and no IDs
	 * give an empty string.
	 */
	public String getBatteryIds() {
		StringBuilder batteryIds = new StringBuilder();
		for (BatteryInfo batInfo : this.batteries) {
			String id = batInfo.getIdNumber();
			if (id == null) {
				continue;
			}
			if (batteryIds.length() != 0) {
				batteryIds.append(", ");
			}
			batteryIds.append(id);
		}
		return batteryIds.toString();
	}

	/**
	 * Sums the non-null no-load voltages, so 12.6, null and 12.4 give 25.0, and also stores the
	 * sum under String<name>VNoLoad, so calling this getter changes the report.
	 */
	public float getNoLoadTotal() {
		float batteryTotal = 0;
		for (BatteryInfo battery : this.batteries) {
			if (battery.getvNoLoad() != null) {
				batteryTotal += battery.getvNoLoad();
			}
		}
		String name = String.format("String%sVNoLoad", stringName);
		report.setAnswer(name, new Answer(name, Float.valueOf(batteryTotal), Boolean.valueOf(true)));
		return batteryTotal;
	}

	/**
	 * Same as getNoLoadTotal but for under-load voltages, stored under String<name>VLoad.
	 */
	public float getUnderLoadTotal() {
		float batteryTotal = 0;
		for (BatteryInfo battery : this.batteries) {
			if (battery.getvUnderLoad() != null) {
				batteryTotal += battery.getvUnderLoad();
			}
		}
		String name = String.format("String%sVLoad", stringName);
		report.setAnswer(name, new Answer(name, Float.valueOf(batteryTotal), Boolean.valueOf(true)));
		return batteryTotal;
	}
	/**
	 * Sums the same current no-load readings as getNoLoadTotal but stores the result under
	 * oldString<name>VNoLoad in both the answer map and the replaced-answer map.
	 */
	public float getOldNoLoadTotal() {
		float batteryTotal = 0;
		for (BatteryInfo battery : this.batteries) {
			if (battery.getvNoLoad() != null) {
				batteryTotal += battery.getvNoLoad();
			}
		}
		String name = String.format("oldString%sVNoLoad", stringName);
		Answer battNew = new Answer(name, batteryTotal, true);
		report.setAnswer(name, battNew);
		report.setReplacedAnswer(name, battNew);
		return batteryTotal;
	}

	/**
	 * Under-load counterpart of getOldNoLoadTotal, stored under oldString<name>VLoad.
	 */
	public float getOldUnderLoadTotal() {
		float batteryTotal = 0;
		for (BatteryInfo battery : this.batteries) {
			if (battery.getvUnderLoad() != null) {
				batteryTotal += battery.getvUnderLoad();
			}
		}
		String name = String.format("oldString%sVLoad", stringName);
		Answer battNew = new Answer(name, batteryTotal, true);
		report.setAnswer(name, battNew);
		report.setReplacedAnswer(name, battNew);
		return batteryTotal;
	}



	

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to either are shared.
	 */
	public void setBatteries(ArrayList<BatteryInfo> batteries) {
		this.batteries = batteries;
	}

	public Boolean isSeparatorPresent() {
		return separatorPresent;
	}

	public void setSeparatorPresent(Boolean separatorPresent) {
		this.separatorPresent = separatorPresent;
	}

	public Boolean isStringFused() {
		return stringFused;
	}

	public void setStringFused(Boolean stringFused) {
		this.stringFused = stringFused;
	}

	// return true if you can delete a battery from this string
	public boolean isDeletable() {
		// String A is never deletable; string C is deletable while it has no batteries or while
		// its first battery's no-load voltage is not extracted.
		return !isExtracted() && !stringName.equalsIgnoreCase("a");
	}

	/**
	 * Adds up each battery's counts and skips null results; an empty string returns zero counts.
	 */
	public ValidationInfo validate() {
		ValidationInfo info = new ValidationInfo();
		for (BatteryInfo eachBattery : batteries) {
			ValidationInfo batteryInfo = eachBattery.validate();
			if (batteryInfo != null) {
				info.validCount += batteryInfo.validCount;
				info.invalidCount += batteryInfo.invalidCount;
				info.total += batteryInfo.total;
			}
		}
		return info;
	}

	/**
	 * Removes each battery's answers first, then the string-level separator, fused and total keys
	 * from the answer map.
	 */
	public void delete() {
		for (BatteryInfo eachBatteryInfo : batteries) {
			eachBatteryInfo.delete();
		}
		report.removeAnswer(getSeperatorPresentKey());
		report.removeAnswer(getFusedKey());
		report.removeAnswer(getBattUnderLoadTotalKey());
		report.removeAnswer(getBattVNoLoadTotalKey());
	}
	
	/**
	 * Mirror of delete, acting on the replaced-answer map.
	 */
	public void deleteOld() {
		for (BatteryInfo eachBatteryInfo : batteries) {
			eachBatteryInfo.deleteOld();
		}
		report.removereplacedAnswer(getSeperatorPresentKey());
		report.removereplacedAnswer(getFusedKey());
		report.removereplacedAnswer(getBattUnderLoadTotalKey());
		report.removereplacedAnswer(getBattVNoLoadTotalKey());
	}

	/**
	 * Builds the same key that save writes the separator answer under, so delete and deleteOld
	 * target what save wrote.
	 */
	public String getSeperatorPresentKey()
	{
		return String.format("String%sBattSeparator", stringName);
	}
	
	public String getFusedKey()
	{
		return String.format("String%sFused", stringName);
	}
	public String getBattVNoLoadTotalKey()
	{
		return String.format( "String%sVNoLoad",stringName);
		
	}
	public String getBattUnderLoadTotalKey()
	{
		return String.format( "String%sVLoad",stringName);
		
	}

}
