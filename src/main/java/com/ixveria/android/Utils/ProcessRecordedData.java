package com.ixveria.android.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * This class collects the historical data of durations and launches.
 * This class also contains some auxiliary methods to read the data.
 */

public class ProcessRecordedData {
	/**
	 * previousDays, previousDurations and previousLaunches are underscore-separated lists matched
	 * by index.
	 */
	public String previousDurations;
	public int duration;
	public String previousLaunches;
	public int launches;
	public String previousDays;
	public String isExclusion;
	public int displayDuration = -1;
	public int displayLaunches = -1;
	/*
	 * This method returns the total duration recorded in between the
	 * specified date range
	 */
	public int getWholeDuration(String startDate, String endDate) {
		// The first result is cached and returned for any later range; reset displayDuration to -1
		// to recompute.
		if (this.displayDuration != -1) {
			return this.displayDuration;
		}
		// The -1 limit keeps trailing empty entries, so the lists stay matched by index.
		String[] days = previousDays.split("_", -1);
		String[] durations = previousDurations.split("_", -1);

		// set the format to sdf
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

		Date start = new Date();
		Date end = new Date();
		try {
			start = formatter.parse(startDate);
			end = formatter.parse(endDate);
		} catch (ParseException ignored) {

		}
		int toReturn = 0;
		for (int i = 0; i < days.length; i++) {
			// Empty entries and unparsable days are skipped instead of failing the whole sum.
			if (durations[i].isEmpty() || days[i].isEmpty())
				continue;
			Date currentDate;
			try {
				currentDate = formatter.parse(days[i]);
			} catch (ParseException e) {
				continue;
			}
			// Both range ends are inclusive: days 01/01 and 01/03 with range 01/01 to 01/03 both
			// count.
			if (!currentDate.before(start) && !currentDate.after(end))
				toReturn += Integer.parseInt(durations[i]);
		}

		this.displayDuration = toReturn;

		return toReturn;
	}

	/*
	 * This method returns the number of total launches in between the specified
	 * date range
	 */
	public int getWholeLaunches(String startDate, String endDate) {
		// Cached like displayDuration; set displayLaunches to -1 to recompute for another range.
		if (this.displayLaunches != -1) {
			return this.displayLaunches;
		}

		String[] days = previousDays.split("_", -1);
		String[] launches = previousLaunches.split("_", -1);
		// set the format to sdf
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

		Date start = new Date();
		Date end = new Date();
		try {
			start = formatter.parse(startDate);
			end = formatter.parse(endDate);
		} catch (ParseException ignored) {

		}
		int toReturn = 0;
		for (int i = 0; i < days.length; i++) {
			if (launches[i].isEmpty() || days[i].isEmpty())
				continue;

			Date currentDate;
			try {
				currentDate = formatter.parse(days[i]);
			} catch (ParseException e) {
				continue;
			}
			if (!currentDate.before(start) && !currentDate.after(end))
				toReturn += Integer.parseInt(launches[i]);
		}

		this.displayLaunches = toReturn;
		return toReturn;
	}
}
