/*
 * Turns a per-day workout schedule into all-day calendar events, one for each day that has at
 * least one workout. buildEventsFromSchedule picks each event's colour from the day's date and its
 * enabled and selected flags. It then stamps the same day number on the event's start and end
 * using toJulianDay.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import com.github.tyczj.extendedcalendarview.Event;
import com.dralerex.android.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class WorkoutCalendarEvent extends Event {
	
	/**
	 * Appends to eventList and never clears it. A null schedule is logged and ignored, and an
	 * empty one adds nothing. Colour rules: a day at or before the current moment is green when
	 * enabled, orange when only selected, and red otherwise. Any later day is always red.
	 */
	public static void buildEventsFromSchedule(ArrayList<WorkoutCalendarEvent> eventList,
            final SparseArray<WorkoutDay> instances, Context context) {
        if (instances == null) {
            Log.e("", "buildEventsFromCursor: null cursor or null events list!");
            return;
        }

        final int instanceCount = instances.size();
        if (instanceCount == 0) {
            return;
        }

        Resources res = context.getResources();
        for(int i=0; i<instanceCount; i++) {
        	WorkoutDay instance = instances.valueAt(i);
        	// Days with no workouts get no event, so the list can be shorter than the schedule.
        	if(instance.workouts.size() > 0) {
        		WorkoutCalendarEvent weWrapper = new WorkoutCalendarEvent();
            	Calendar cal = instance.date;
            	boolean ISS = cal.after(Calendar.getInstance());
            	if(!ISS){
            		if (instance.enabled) {
	        			weWrapper.color = res.getColor(R.color.gym_green);
	            	} else {
	            		if (instance.selected) {
	                		weWrapper.color = res.getColor(R.color.gym_orange);
	                	} else {
	                		weWrapper.color = res.getColor(R.color.gym_red);
	                	}
	            	}
            	}else{
            		weWrapper.color = res.getColor(R.color.gym_red);
            	}
	            weWrapper.allDay = true;
	            // The cast to int truncates the fractional Julian value, so start and end fall on
	            // the same whole day.
	            weWrapper.startDay = (int) toJulianDay(cal.getTime());
	            weWrapper.endDay = (int) toJulianDay(cal.getTime());
	
	            eventList.add(weWrapper);
        	}
        }
    }
	
	/**
	 * Julian-day formula on the calendar's year, month and day. January and February are counted
	 * as months 13 and 14 of the previous year. For a February 2024 date: year 2023, month 14, G =
	 * floor(2023/100) = 20, then G = 2 - 20 + floor(20/4) = -13.
	 */
	private static double toJulianDay(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        int year, month;
        double julianDate;
        double G;

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;

        // day of month with a fixed fractional part
        DecimalFormat ft = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        float todec = Float.parseFloat(ft.format((float)(cal.get(Calendar.DATE)))+ "." +
                ft.format(Math.round(583333.3333333334)));
        
        if (month < 3) {
            year--;
            month += 12;
        }
        // The century correction G applies only to dates after the calendar's Gregorian change;
        // earlier dates use 0.
        if (cal.getTime().after(cal.getGregorianChange())) {
            G = Math.floor(year / 100);
            G = 2 - G + Math.floor(G / 4);
        } else {
            G = 0;
        }
        julianDate = Math.floor(365.25 * year) + Math.floor(30.6001 * (month + 1)) + todec + 1720994.5 + G;

        return julianDate;
    }
}
