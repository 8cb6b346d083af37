package com.RH.TypeNoteAdFree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Results live in static fields that every call resets, so a caller must use the returned array
 * before the next call.
 */
public class DateFormater extends Activity {
	public static String OriginalDate = null;
	public static String Hour = "";
	public static String Minute = "";
	public static String Second = "";
	public static String Year = "";
	public static String AMPM;
	public static String Date = "";
	public static String Month = "";
	static int monthNr;


	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	/**
	 * Splits a free-form date and time into {hour, minute, second, year, AM/PM, day, month}; parts
	 * not found stay "". Steps run in order, each removing what it found: "12 Mar 2013 10:05:00
	 * PM" gives 10, 05, 00, 2013, PM, 12 and 3 once "Mar" is recognised.
	 */
	public static String[] changeDateFormat(String DateToTransform, Context context) {
		Hour = "";
		Minute = "";
		Second = "";
		Year = "";
		AMPM = "";
		Date = "";
		Month = "";
	    String checkMonth = "";
	    // Any month number outside 1 to 12 here means no month name was recognised.
	    monthNr = 15;
		OriginalDate = DateToTransform;

		// Get time (hour, min and sec)
		try {
			String[] splitDate = getTime(OriginalDate);
			if (splitDate != null) { // null: no time of day, so hour, minute and second stay ""
				Hour = splitDate[0].trim();
				Minute  = splitDate[1].trim();
				Second  = splitDate[2].trim();
				// Both forms are removed because getTime turns '.' into ':' before matching, so
				// "10.05.00" is found but not removed by the first replace.
				OriginalDate = OriginalDate.replace(Hour + ":" + Minute + ":" + Second, ""); // Remove timepattern
				OriginalDate = OriginalDate.replace(Hour + "." + Minute + "." + Second, ""); // Remove timepattern
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Get AM PM
		AMPM = getAMPM(OriginalDate);
		// AM/PM must go before the month check, or its letters would be taken as part of a month
		// name.
		if (AMPM != "") { OriginalDate = OriginalDate.replace(AMPM, "");} // Remove AM/PM pattern if found
		
		// Get 4 digit year
		Year = getYear(OriginalDate);
		
		// Check for month using text
			checkMonth = OriginalDate.replaceAll("[0-9]", "");
			checkMonth = checkMonth.replaceAll("[-+.^:\\ ,/]", "");
			if (checkMonth.length() > 0) {
				
				// Also removes the year from OriginalDate, so after the next two lines only the
				// day digits remain.
				monthNr = getMonthFromText(checkMonth);
				OriginalDate = OriginalDate.replace(checkMonth, "");
			
				OriginalDate = OriginalDate.replaceAll("[-+.^:\\ ,/]", "");
				
				Month = String.valueOf(monthNr);
				Date = OriginalDate;
			}
			else {
				// Finish up and transform date string into and array containing a well formed date with known date format
				
				OriginalDate = OriginalDate.replace(" ", "");
				Year = Year.replace(" ", "");
				OriginalDate = OriginalDate.replaceAll("[-+.^:\\ ,/]", "/"); // Replaces all different separators with a "/"
				
				// Fewer than four characters hold no date (a time alone leaves none): day and month stay "".
				if (OriginalDate.length() < 4 || (Month != "" && Date != "")) {
					
				}
				else {
				// Year comes first: order of the other two parts follows the local date pattern
				if (Character.isDigit(OriginalDate.charAt(0)) && Character.isDigit(OriginalDate.charAt(1)) && Character.isDigit(OriginalDate.charAt(2)) && Character.isDigit(OriginalDate.charAt(3))) {
					Format LocalDateFormat = DateFormat.getDateFormat(context);
					String LocalPattern = ((SimpleDateFormat)LocalDateFormat).toLocalizedPattern();
					
					LocalPattern = LocalPattern.replaceAll("[-+.^:\\ ,/]", "/");			
					String[] splitLocal = LocalPattern.split("/");
					String firstDigitLocal = splitLocal[0].trim();
					String secondDigitLocal = splitLocal[1].trim();
					String thirdDigitLocal = splitLocal[2].trim();
					String FirstDigitLetter = firstDigitLocal.substring(0, 1);
					String SecondDigitLetter = secondDigitLocal.substring(0, 1);
					String ThirdDigitLetter = thirdDigitLocal.substring(0, 1);
					// With the local year last (d/M/y or M/d/y), day and month keep their local
					// order after the leading year: "2013/12/03" is 12 March under d/M/y.
					if (ThirdDigitLetter.equals("y")) {
						ThirdDigitLetter = SecondDigitLetter;
						SecondDigitLetter = FirstDigitLetter;
					}
					
					// Needs three numeric parts; fewer parts or a non-numeric part throws an
					// unchecked exception out of this method.
					String[] DateSplit = OriginalDate.split("/");
					int firstNumberDate = Integer.valueOf(DateSplit[0].trim());
					int secondNumberDate = Integer.valueOf(DateSplit[1].trim());
					int thirdNumberDate = Integer.valueOf(DateSplit[2].trim());
					
					Year = String.valueOf( firstNumberDate );
					if (SecondDigitLetter.equals("d")) {
						Date = String.valueOf( secondNumberDate );
					}
					else if (SecondDigitLetter.equals("M")) {
						Month = String.valueOf( secondNumberDate );
					}
					else if (SecondDigitLetter.equals("y")) {
						Year = String.valueOf( secondNumberDate );
					}
					
					if (ThirdDigitLetter.equals("d")) {
						Date = String.valueOf( thirdNumberDate );
					}
					else if (ThirdDigitLetter.equals("M")) {
						Month = String.valueOf( thirdNumberDate );
					}
					else if (ThirdDigitLetter.equals("y")) {
						Year = String.valueOf( thirdNumberDate );
					}
				}
				else {
					// A full parse with the local pattern comes first; splitting by position is
					// only used when it leaves day or month empty.
					getDate(OriginalDate, context);
					if (Month != "" && Date != "") {
						
					}
					else 
				{
					OriginalDate = OriginalDate.replaceAll("[-+.^:\\ ,/]", "/"); // Replaces all different separators with a "/"
					Format LocalDateFormat = DateFormat.getDateFormat(context);
					String LocalPattern = ((SimpleDateFormat)LocalDateFormat).toLocalizedPattern();
					LocalPattern = LocalPattern.replaceAll("[-+.^:\\ ,/]", "/");			
					String[] splitLocal = LocalPattern.split("/");
					String firstDigitLocal = splitLocal[0].trim();
					String secondDigitLocal = splitLocal[1].trim();
					String thirdDigitLocal = splitLocal[2].trim();
					String FirstDigitLetter = firstDigitLocal.substring(0, 1);
					String SecondDigitLetter = secondDigitLocal.substring(0, 1);
					String ThirdDigitLetter = thirdDigitLocal.substring(0, 1);
					
					String[] DateSplit = OriginalDate.split("/");
					int firstNumberDate = Integer.valueOf(DateSplit[0].trim());
					int secondNumberDate = Integer.valueOf(DateSplit[1].trim());
					int thirdNumberDate = Integer.valueOf(DateSplit[2].trim());
					
					if (FirstDigitLetter.equals("d")) {
						Date = String.valueOf( firstNumberDate );
					}
					else if (FirstDigitLetter.equals("M")) {
						Month = String.valueOf( firstNumberDate );
					}
					else if (FirstDigitLetter.equals("y")) {
						Year = String.valueOf( firstNumberDate );
					}
					if (SecondDigitLetter.equals("d")) {
						Date = String.valueOf( secondNumberDate );
					}
					else if (SecondDigitLetter.equals("M")) {
						Month = String.valueOf( secondNumberDate );
					}
					else if (SecondDigitLetter.equals("y")) {
						Year = String.valueOf( secondNumberDate );
					}
					
					if (ThirdDigitLetter.equals("d")) {
						Date = String.valueOf( thirdNumberDate );
					}
					else if (ThirdDigitLetter.equals("M")) {
						Month = String.valueOf( thirdNumberDate );
					}
					else if (ThirdDigitLetter.equals("y")) {
						Year = String.valueOf( thirdNumberDate );
					}
		

				}
				}
				}
			
			}
		// Finished transformation of date
		String[] DateTime = new String[7];
		DateTime[0] = Hour;
		DateTime[1] = Minute;
		DateTime[2] = Second;
		DateTime[3] = Year;
		DateTime[4] = AMPM;
		DateTime[5] = Date;
		DateTime[6] = Month;
		return DateTime;
	}

	/**
	 * The first pattern whose layout fits wins, and SimpleDateFormat parses leniently by default,
	 * so an out-of-range field such as month 13 does not stop a match.
	 */
	private static final String[] formats = {
		"yyyy-MM-dd", "yyyy/MM/dd", "yyyy-dd-MM", "yyyy/dd/MM", "MM-dd-yyyy", "MM/dd/yyyy", "dd-MM-yyyy", "dd/MM/yyyy"};

	/**
	 * Returns the matching pattern itself, not a date; with no match the input is returned, so
	 * null stays null.
	 */
	public static String parse(final String d) {
		if( d != null ) {
			for( String s : formats ) {
				SimpleDateFormat sdf = new SimpleDateFormat( s );
				try {
					sdf.parse( d );
					return s;
				} catch( ParseException pe ) {}
			}
		}
		return d;
	}

	/**
	 * Hours take one or two digits up to 23, and '.' counts as ':'; the result is {h, m, s} as
	 * strings, or null when no time is present. Seconds followed by another digit are no time, so
	 * the dotted date "12.03.2013" is not read as 12:03:20.
	 */
	public static String[] getTime(String OriginalDate) throws ParseException {
		String pattern = "([0-9]|0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9](?![0-9])";
		OriginalDate = OriginalDate.replace(".", ":");
		// Create a Pattern object
		Pattern r = Pattern.compile(pattern);

		// Now create matcher object.
		Matcher m = r.matcher(OriginalDate);
		if (m.find( )) {
			pattern = m.group();
			String[] splitPattern = pattern.split(":");
			return splitPattern;
		} else {
			return null;
		}
	}

	/**
	 * Only all-lower or all-upper forms match, and the first one found is kept.
	 */
	public static String getAMPM(String OriginalDate) {
		// Create a Pattern object
		String pattern = "(am|pm|AM|PM)";
		Pattern r = Pattern.compile(pattern);
		// Now create matcher object.
		Matcher m = r.matcher(OriginalDate);
		if (m.find( )) {
			AMPM = m.group();
			return AMPM;
		} else {
			return "";
		}
	}

	/**
	 * Returns the first run of four digits; with none, "" comes back and becomes Year, so "12 Mar"
	 * keeps its day when getMonthFromText removes the year.
	 */
	public static String getYear(String OriginalDate) {
		String pattern = "([0-9][0-9][0-9][0-9])";
		Pattern r = Pattern.compile(pattern);
		// Now create matcher object.
		Matcher m = r.matcher(OriginalDate);
		if (m.find( )) {
			Year = m.group();
			OriginalDate = Year;
		} else {
			OriginalDate = "";
		}
		return OriginalDate;
	}
	
	public static int getMonthFromText(String checkMonth) {
    	monthNr = 15;
		OriginalDate = OriginalDate.replace(Year,"");			
    	try {
    		monthNr = getMonthNr(checkMonth);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return monthNr;
	}
	
	/**
	 * Day and year are only filler to make a full date; the month name is read with the default
	 * locale, so "Mar" gives 3 in English.
	 */
	public static int getMonthNr(String strMonth) throws ParseException {
		int monthNumber = 15;
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		String dateInString = "7" + " " + strMonth + ". " + "2013";
		try {
			java.util.Date date = formatter.parse(dateInString);
			monthNumber = Integer.valueOf(date.getMonth()+1);
		} catch (ParseException e) {
			// Retry without the period after the month name
			try {
				dateInString = "7 " + strMonth + " 2013";
				java.util.Date date = formatter.parse(dateInString);
				monthNumber = Integer.valueOf(date.getMonth()+1);
				return monthNumber;
			} catch (ParseException f) {
			}
		}
		return monthNumber;
	}
	
	/**
	 * Sets Month and Date only when the whole string parses with the local pattern; otherwise both
	 * keep their previous values.
	 */
	public static void getDate(String DateToParse, Context context) {
		Format LocalDateFormat = DateFormat.getDateFormat(context);
		String LocalPattern = ((SimpleDateFormat)LocalDateFormat).toLocalizedPattern();
		SimpleDateFormat formatter = new SimpleDateFormat(LocalPattern);
		try {
			Date date;
			date = formatter.parse(DateToParse);

			// getMonth counts from 0, so January becomes "1".
			Month = String.valueOf(date.getMonth() + 1);
			Date = String.valueOf(date.getDate());
		} catch (ParseException e) {
			
		}
	}
}
