/*
 * Groups report entries by day of the year and finds the entry closest to the current time. The
 * constructor does the grouping once, in the order of the input list. It also records the first
 * entry's date and the creation time, but only when the list is non-empty.
 * getNearestReportEntryByTime relies on getDayOfYearNearestEntry to choose the day. When
 * Helpers.getImportantDay has no entries, it falls back to the last day in the table.
 */
package net.sydavik.wavesreport;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class ReportEntryPackage implements Serializable {

	/**
	 * Keys are Calendar.DAY_OF_YEAR values; the LinkedHashMap keeps days in the order they first
	 * appear in the input list, which is what "last key" means in getDayOfYearNearestEntry.
	 */
	private LinkedHashMap<Integer, ArrayList<ReportEntry>> entriesTable;
	private Date lastTimeUpdated;
	private Date firstDateInEntries;
	private String locationId;
	private boolean bFailedUpdate = false;
	
	
	public boolean isFailedUpdate() {
		return bFailedUpdate;
	}


	public void setFailedUpdate(boolean bFailedUpdate) {
		this.bFailedUpdate = bFailedUpdate;
	}


	public ReportEntryPackage(ArrayList<ReportEntry> entries, String station){
		entriesTable = new LinkedHashMap<Integer,ArrayList<ReportEntry>>();
		// An empty list leaves firstDateInEntries and lastTimeUpdated null, so their getters
		// return null and getSalidaDeModelo returns "".
		if (entries.size() > 0){
			// Taken from list position 0, so it is the earliest date only if the caller passes
			// entries in time order.
			firstDateInEntries = entries.get(0).getDateCalendar().getTime();
			organizeEntries(entries);
			lastTimeUpdated = new Date();
		}
		locationId = station;
	}
	
	private void organizeEntries(ArrayList<ReportEntry> entries){
		int day;
		entriesTable.clear();
		for (ReportEntry entry:entries){
			day = entry.getDateCalendar().get(Calendar.DAY_OF_YEAR);
			// Entries sharing a day go to one list in input order, e.g. entries on days 45, 45, 46
			// give {45: [a, b], 46: [c]}.
			if (!entriesTable.containsKey(day)){
				ArrayList<ReportEntry> entryGroup = new ArrayList<ReportEntry>();
				entriesTable.put(day, entryGroup);
				entriesTable.get(day).add(entry);
			}else{
				entriesTable.get(day).add(entry);
			}
		}
		
	}

	//Return the closest report to "now" based on the time
	public ReportEntry getNearestReportEntryByTime(){
		
		int importantDayLive = 0;
		long timeDiff = 0;
		long minutes = 0;
		ReportEntry nearest = null;
		
		if (getEntriesTable().size() > 0){
			Calendar now = new GregorianCalendar();
			// Returns the important day when it has entries, otherwise the last day key, which
			// exists because the table is non-empty here.
			importantDayLive = getDayOfYearNearestEntry();
			if(getEntriesTable().containsKey(Helpers.getImportantDay())){
				for (ReportEntry entry : getEntries(importantDayLive)) {
	        		// Positive when the entry lies in the past; toMinutes truncates toward zero,
	        		// e.g. an entry 10 minutes ago gives 600000 ms and 10 minutes, which passes
	        		// the window below.
	        		timeDiff = now.getTime().getTime() - entry.getDateCalendar().getTime().getTime();
	   				minutes = TimeUnit.MILLISECONDS.toMinutes( timeDiff );
		            // The first entry in list order within about half an hour either way wins; if
		            // none matches, nearest stays null.
		            if (minutes > -30 && minutes <= 30)
		            {
		            	nearest = entry;
		            	break;
		            }    			
		        }
			}else{
				// Off the important day, the last entry of the last day in the table is used.
				int reportsQty = getEntries(importantDayLive).size();
				nearest = getEntries(importantDayLive).get(reportsQty-1);
			}

		}
		return nearest;
		
	}
	
	//Returns the important day if it is a key of this.entriesTable, otherwise the last key (or -1)
	public int getDayOfYearNearestEntry(){
		int importantDayLive = Helpers.getImportantDay();
		if (getEntriesTable().keySet().contains(importantDayLive))
			return importantDayLive;
		Iterator<Integer> iter = getEntriesTable().keySet().iterator();
		// Advances size-1 times so the following next() yields the last key; an empty table leaves
		// hasNext false and gives -1.
		for (int i = 0; i < getEntriesTable().keySet().size()-1; i++)
			iter.next();
		
		if(iter.hasNext()){
			return iter.next();
		}else
			return -1;
	}
	
	public Date getFirstDateInEntries() {
		return firstDateInEntries;
	}

	public String getSalidaDeModelo(Context context){
		String date = "";
		// Formats as a 12-hour time with AM/PM, for example "Mon, 03/02/2020 04:05 PM".
		// An empty package has no first date and gives "".
		if (firstDateInEntries != null)
			date = DateFormat.format("E, dd/MM/yyyy hh:mm a",firstDateInEntries).toString();
		
		return date;
	}
	
	public String getID(){
		return locationId;
	}
	
	public HashMap<Integer, ArrayList<ReportEntry>> getEntriesTable(){
		return this.entriesTable;
	}

	public ArrayList<ReportEntry> getEntries(int day){
		return entriesTable.get(day);
	}
	
	public Date getLastTimeUpdated(){
		return lastTimeUpdated;
	}
	
	public void updateLastTimeUpdated(){
		lastTimeUpdated = new Date();
	}

}
