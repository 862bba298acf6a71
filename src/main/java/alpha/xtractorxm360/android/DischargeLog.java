/*
 * Decodes one discharge-log record that arrives as a colon-separated hex string plus a timestamp,
 * and keeps the decoded fields for the package-level getters. The constructor turns the hex text
 * into bytes and derives a one-byte key from the timestamp through convertDate. It then XORs each
 * byte with a position-shifted form of that key and hands the result to parseDischargeLog, which
 * walks the bytes at fixed offsets into the fields. Every field is set during construction; the
 * getters and the two print helpers only read them.
 */
package alpha.xtractorxm360.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DischargeLog {

	private String m_command; 
	private String m_timeStamp;
	private int m_dischargeCount;
	private int m_recordCount;
	private int m_minutesBetweenRecords;
	private int m_batteryCount;
	/**
	 * Sixteen cell voltages, rows A to D and positions 1 to 4, filled in this order from one byte
	 * each by parseVoltage.
	 */
	private double m_A1Voltage;
	private double m_A2Voltage;
	private double m_A3Voltage;
	private double m_A4Voltage;
	private double m_B1Voltage;
	private double m_B2Voltage;
	private double m_B3Voltage;
	private double m_B4Voltage;
	private double m_C1Voltage;
	private double m_C2Voltage;
	private double m_C3Voltage;
	private double m_C4Voltage;
	private double m_D1Voltage;
	private double m_D2Voltage;
	private double m_D3Voltage;
	private double m_D4Voltage;
	/**
	 * Both hold a signed 16-bit reading scaled by 0.01, so a raw 1234 becomes 12.34.
	 */
	private double m_stringVoltage;
	private double m_voltsToEOD;
	private int m_remainingRuntimeMinutes;
	private int m_lastRuntimeMinutes;
	private int m_fuzzyRuntime;
	private int m_healthPercentage;
	private int m_batteryRemainingLifeInDays;
	/**
	 * Half of an unsigned byte, rounded down by integer division.
	 */
	private int m_batteryTemperature;
	private int m_sizeOfData;
	private int m_batteryModel;
	private static int howManyDischargeLogs = 0;
	private int m_batteryA1Year;
	private int m_batteryA1Month;
	private double m_dischargeCurrent;
	private double m_ahRemoved;
	
	
	String getCommand()
	{
		return m_command;
	}
	
	String getTimeStamp()
	{
		return m_timeStamp;
	}
	
	/**
	 * Boxed copies of the 16-bit counts, which can be negative because their two bytes are read as
	 * signed.
	 */
	Integer getRecordCount()
	{
		return new Integer(m_recordCount);
	}
	
	Integer getDischargeCount()
	{
		return new Integer(m_dischargeCount);
	}
	
	int getMinutesBetweenRecords()
	{
		return m_minutesBetweenRecords;
	}
	
	int getLastRuntimeInMinutes()
	{
		return m_lastRuntimeMinutes;
	}

	double getVoltsToEOD()
	{
		return m_voltsToEOD;
	}
	
	double getA1Voltage()
	{
		return m_A1Voltage; 
	}
	
	double getA2Voltage()
	{
		return m_A2Voltage; 
	}
	
	double getA3Voltage()
	{
		return m_A3Voltage; 
	}
	
	double getA4Voltage()
	{
		return m_A4Voltage; 
	}
	
	double getB1Voltage()
	{
		return m_B1Voltage; 
	}
	
	double getB2Voltage()
	{
		return m_B2Voltage; 
	}
	
	double getB3Voltage()
	{
		return m_B3Voltage; 
	}
	
	double getB4Voltage()
	{
		return m_B4Voltage; 
	}
	
	double getC1Voltage()
	{
		return m_C1Voltage; 
	}

	double getC2Voltage()
	{
		return m_C2Voltage; 
	}

	double getC3Voltage()
	{
		return m_C3Voltage; 
	}

	double getC4Voltage()
	{
		return m_C4Voltage; 
	}

	double getD1Voltage()
	{
		return m_D1Voltage; 
	}

	double getD2Voltage()
	{
		return m_D2Voltage; 
	}

	double getD3Voltage()
	{
		return m_D3Voltage; 
	}

	double getD4Voltage()
	{
		return m_D4Voltage; 
	}

	int getTemperature()
	{
		return m_batteryTemperature;
	}
	
	int getRemainingBatteryLife()
	{
		return m_batteryRemainingLifeInDays;
	}

	/**
	 * Needs a timestamp of at least 19 characters with digits at fixed positions, and data that
	 * decodes to at least 43 bytes; shorter input throws during parsing.
	 */
	public DischargeLog(String command, String timeStamp, String data) {

		m_command = command;
		m_timeStamp = timeStamp;

		// Colons are stripped so hexStringToByteArray sees an unbroken run of hex digits, e.g.
		// "1F:A0" becomes "1FA0".
		data = data.replace(":", "");
		byte[] hex = hexStringToByteArray(data);

		byte[] convertedTimeStamp = convertDate(timeStamp);
		// Each byte is sign-extended before the XOR, so the result lies in -128..127; the step
		// below moves negatives into 0..255, e.g. -3 becomes 253.
		int key = convertedTimeStamp[0] ^ convertedTimeStamp[1] ^ convertedTimeStamp[2] ^ convertedTimeStamp[3];
		if (key < 0) {
			key = key + 256;
		}

		if (key < 0 || key > 255) {
			Utilities.println("TROUBLE AHEAD!");
		}

		// Byte i is XORed with (key + i) % 255, so the mask rises by one per byte and wraps to 0
		// after 254; with key 250, byte 10 uses 260 % 255 = 5. Parsing must run after this loop,
		// on the unmasked bytes.
		for (int i = 0; i < hex.length; i++) {
			int temp = (key + i) % 255;
			hex[i] = (byte) (hex[i] ^ temp);
		}

		parseDischargeLog(hex);

	}
	/**
	 * Prints the decoded bytes as one comma-separated line, with the same field widths as
	 * parseDischargeLog through offset 39, then every byte from offset 40 to the end on its own;
	 * the array must hold at least 41 bytes.
	 */
	private void printHexForExcel(byte[] hex)
	{
		Utilities.println("DISCHARGE HEX");

		ByteBuffer bb;
		// A zero high byte in front makes getShort return the byte's unsigned value, e.g. 0xC8
		// prints 200 instead of -56.
		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[0] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[1] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		// Two-byte fields take the first byte as the high byte: 0x01, 0x2C reads as 300.
		bb = ByteBuffer.wrap(new byte[] { hex[2], hex[3] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[4], hex[5] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[6] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[7] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[8] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[9] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[10] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[11] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[12] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[13] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[14] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[15] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[16] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[17] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[18] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[19] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[20] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[21] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[22] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[23] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[24], hex[25] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[26], hex[27] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[28], hex[29] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[30], hex[31] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[32] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");
	
		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[33] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");
	
		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[34] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");
	
		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[35] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[36], hex[37] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { hex[38], hex[39] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[40] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.print(bb.getShort() + ",");
		
		for (int statusOffset = 41; statusOffset < hex.length; ++statusOffset)
		{
			bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset] });
			bb.order(ByteOrder.BIG_ENDIAN);
			Utilities.print(bb.getShort() + ",");
		}
		Utilities.println("");
	}

	/**
	 * Prints the parsed fields as one comma-separated line in the order they were read, except
	 * that temperature comes before remaining life, the reverse of their byte order.
	 */
	private void printForExcel()
	{

		Utilities.println("DISCHARGE VALUES");

		Utilities.print(m_sizeOfData + ",");
		Utilities.print(m_batteryModel + ",");
		Utilities.print(m_dischargeCount + ",");	
		Utilities.print(m_recordCount + ",");
		Utilities.print(m_minutesBetweenRecords + ",");
		Utilities.print(m_batteryCount + ","); 
		Utilities.print(m_A1Voltage + ",");
		Utilities.print(m_A2Voltage + ",");
		Utilities.print(m_A3Voltage + ",");
		Utilities.print(m_A4Voltage + ",");

		Utilities.print(m_B1Voltage + ",");
		Utilities.print(m_B2Voltage + ",");
		Utilities.print(m_B3Voltage + ",");
		Utilities.print(m_B4Voltage + ",");

		Utilities.print(m_C1Voltage + ",");
		Utilities.print(m_C2Voltage + ",");  
		Utilities.print(m_C3Voltage + ",");  
		Utilities.print(m_C4Voltage + ","); 

		Utilities.print(m_D1Voltage + ","); 
		Utilities.print(m_D2Voltage + ","); 
		Utilities.print(m_D3Voltage + ","); 
		Utilities.print(m_D4Voltage + ","); 

		Utilities.print(m_stringVoltage + ",");
		Utilities.print(m_voltsToEOD + ",");
		Utilities.print(m_remainingRuntimeMinutes + ",");
		Utilities.print(m_lastRuntimeMinutes + ",");
		Utilities.print(m_fuzzyRuntime + ",");

		Utilities.print(m_healthPercentage + ",");  
		Utilities.print(m_batteryA1Year + ","); 
		Utilities.print(m_batteryA1Month + ","); 
		Utilities.print(m_dischargeCurrent + ",");
		Utilities.print(m_ahRemoved + ",");

		Utilities.print(m_batteryTemperature + ",");
		Utilities.print(m_batteryRemainingLifeInDays + ",");

		Utilities.println("");
	}



	/**
	 * Days per month in a non-leap year, January at index 0; convertDate adds February's extra day
	 * itself.
	 */
	final static int [] m_DAYS_IN_A_MONTH = {31, 28, 31, 30, 31,  30,  31,
		31,  30, 31,  30, 31};
	/**
	 * Counts seconds from 2000-01-01 00:00:00 to the timestamp and returns them as four big-endian
	 * bytes. Fields are taken at fixed positions as YYYY?MM?DD?hh?mm?ss, so at least 19 characters
	 * are needed and the separators are never checked.
	 */
	static byte[] convertDate(String timeStamp)
	{

		int dayCount = 0;
		int year = Utilities.parseInt(timeStamp.substring(0, 4));
		int month = Utilities.parseInt(timeStamp.substring(5, 7));
		int day = Utilities.parseInt(timeStamp.substring(8, 10));
		int hour = Utilities.parseInt(timeStamp.substring(11, 13));
		int min = Utilities.parseInt(timeStamp.substring(14, 16));
		int sec = Utilities.parseInt(timeStamp.substring(17, 19));

		int totalNumberOfYears = year - 2000;

		int totalSecondsInYears = 0;

		// Year offsets that are multiples of 4 (2000, 2004, ...) count 366 days; the total stays
		// in days until the multiply below. A year before 2000 gives a negative count, so the loop
		// adds nothing.
		for (int count = 0; count < totalNumberOfYears; ++count )
		{
			if ((count % 4) == 0)
			{
				totalSecondsInYears += 366;
			} else
			{
				totalSecondsInYears += 365;
			}
		}
		totalSecondsInYears = totalSecondsInYears * 24 * 60 * 60;

		// Adds the full months before the given one, plus a day for February when the year divides
		// by 4. For "2001-03-01 00:00:00": 366 days for 2000 plus 31 + 28 gives 425 days, or
		// 36,720,000 seconds.
		for (int count = 1; count < month; count++)
		{
			dayCount += m_DAYS_IN_A_MONTH[count - 1];

			if (((year % 4) == 0) && (count == 2)) {
				dayCount++;
			}
		}


		int totalSecondsFromLast2000 = totalSecondsInYears
		+ (dayCount * 24 * 60 * 60) + ((day - 1) * 24 * 60 * 60)
		+ (hour * 60 * 60) + (min * 60) + (sec);

		// ByteBuffer defaults to big-endian, so array()[0] is the most significant byte of the
		// count.
		ByteBuffer dbuf = ByteBuffer.allocate(4);
		dbuf.asIntBuffer().put(totalSecondsFromLast2000);


		return dbuf.array();
	}

	/**
	 * Reads fields in a fixed order from offset 0, with statusOffset advanced by every read, and
	 * needs at least 43 bytes (offsets 0 to 42) or it throws ArrayIndexOutOfBoundsException.
	 * One-byte fields are unsigned 0..255; two-byte fields are signed big-endian, so 0xFF 0xFF
	 * gives -1.
	 */
	private void parseDischargeLog(byte[] hex) {

		int statusOffset = 0;

		ByteBuffer bb;

		// Discharge Log Data Size
		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_sizeOfData = bb.getShort();

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_batteryModel = bb.getShort();

		// Array initializer elements are evaluated left to right, so the first post-increment
		// supplies the high byte.
		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_dischargeCount = bb.getShort();
		Utilities.print("dischargeCount " + m_dischargeCount);

		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_recordCount = bb.getShort();
		Utilities.print("   recordCount " + m_recordCount);

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_minutesBetweenRecords = bb.getShort();
		Utilities.println("   minutesBetweenRecords " + m_minutesBetweenRecords); 

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_batteryCount = bb.getShort();

		// Offsets 8 through 23 hold the sixteen cell voltages, one byte each.
		m_A1Voltage = parseVoltage(hex[statusOffset++]);
		m_A2Voltage = parseVoltage(hex[statusOffset++]);
		m_A3Voltage = parseVoltage(hex[statusOffset++]);
		m_A4Voltage = parseVoltage(hex[statusOffset++]);

		m_B1Voltage = parseVoltage(hex[statusOffset++]);
		m_B2Voltage = parseVoltage(hex[statusOffset++]);
		m_B3Voltage = parseVoltage(hex[statusOffset++]);
		m_B4Voltage = parseVoltage(hex[statusOffset++]);

		m_C1Voltage = parseVoltage(hex[statusOffset++]);
		m_C2Voltage = parseVoltage(hex[statusOffset++]);
		m_C3Voltage = parseVoltage(hex[statusOffset++]);
		m_C4Voltage = parseVoltage(hex[statusOffset++]);

		m_D1Voltage = parseVoltage(hex[statusOffset++]);
		m_D2Voltage = parseVoltage(hex[statusOffset++]);
		m_D3Voltage = parseVoltage(hex[statusOffset++]);
		m_D4Voltage = parseVoltage(hex[statusOffset++]);

		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		// Offsets 24 and 25 in hundredths: raw 2450 becomes 24.50.
		m_stringVoltage = (bb.getShort()) * 0.01;


		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_voltsToEOD = (bb.getShort()) * 0.01;
		Utilities.println("   volts100ToEOD " + m_voltsToEOD);

		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_remainingRuntimeMinutes = bb.getShort();
		Utilities.println("   remainingRuntimeInMinutes " + m_remainingRuntimeMinutes);

		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_lastRuntimeMinutes = bb.getShort();
		Utilities.print("     lastRuntimeInMinutes " + m_lastRuntimeMinutes);
		Utilities.println("");

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_fuzzyRuntime = bb.getShort();
		Utilities.println("   fuzzyRuntime " + m_fuzzyRuntime);

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_healthPercentage = bb.getShort();
		Utilities.println("   healthPercentage " + m_healthPercentage);

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		// Year and month take one unsigned byte each, at offsets 34 and 35.
		m_batteryA1Year = bb.getShort();

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_batteryA1Month = bb.getShort();

		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_dischargeCurrent = (bb.getShort()) * 0.01;
		Utilities.println("   dischargeCurrent " + m_dischargeCurrent);

		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_ahRemoved = (bb.getShort()) * 0.01;
		Utilities.println("   ahRemoved " + m_ahRemoved);

		// Offsets 40 and 41; afterwards statusOffset is 42, which the reversed read below relies
		// on.
		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset++], hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		m_batteryRemainingLifeInDays = (bb.getShort());
		Utilities.println("   batteryRemainingLifeInDays " + m_batteryRemainingLifeInDays);

		// Same two bytes as the remaining life, read in the opposite order
		bb = ByteBuffer.wrap(new byte[] { hex[statusOffset-1], hex[statusOffset-2] });
		bb.order(ByteOrder.BIG_ENDIAN);
		Utilities.println("   reversedBatteryRemainingLifeInDays " + (bb.getShort()));

		bb = ByteBuffer.wrap(new byte[] { 0x00, hex[statusOffset++] });
		bb.order(ByteOrder.BIG_ENDIAN);
		// Integer division halves the unsigned byte and drops the remainder: 75 gives 37.
		m_batteryTemperature = (bb.getShort() / 2 );
		Utilities.println("   batteryTemperature " + m_batteryTemperature);
	}

	/**
	 * Turns each pair of hex digits into one byte, high digit first: "1F" gives 16 + 15 = 31. An
	 * odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException, and a non-hex
	 * character makes Character.digit return -1, which is summed in unchanged.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Maps the unsigned byte to 4.00 plus 0.05 per step, so 40 gives 6.00 and 255 gives 16.75; a
	 * zero byte stays 0.0 rather than 4.00.
	 */
	private double parseVoltage(byte cellVoltage) {

		double returnVoltage = 0.0;

		/* Voltage */
		ByteBuffer b = ByteBuffer.wrap(new byte[] { 0x00, cellVoltage });
		b.order(ByteOrder.BIG_ENDIAN);
		short v = b.getShort();
		if (v == (short) 0) {
			returnVoltage = 0.0;
		} else {
			returnVoltage = (v * 0.05) + 4.00;
		}

		return returnVoltage;

	}

}
