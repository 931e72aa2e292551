/*
 * Exposes calendar fields and date or time values of the request's date as bean getters. Each
 * public getter passes a fixed attribute name to findDate, which reads the context's request date,
 * falls back to the current time when that date is null, and derives the value from a Calendar.
 * init must run first: it stores the context and registers this instance as a request attribute
 * under its class name.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.PznXMLInterpreter;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class DateApplicationObject implements SelfInitializingApplicationObject {

	private static final Logger log = 
		LogFactory.getLog(DateApplicationObject.class);

	/**
	 * Package-visible and null until init, so any getter called earlier throws
	 * NullPointerException.
	 */
	RequestContext persContext;

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject#init(com.ibm.websphere.personalization.RequestContext)
	 */
	public void init(RequestContext persContext) {
		this.persContext = persContext;
		persContext.setRequestAttribute(getClass().getName(), this);
	}
	
	/**
	 * Matches the attribute name case-insensitively and throws RuntimeException for names it does
	 * not know; every caller in this class passes one of the seven handled names.
	 */
	private Object findDate(String attribute) {
		if (log.isEntryExitEnabled()) {
			log.entering(
			  this.getClass().getName(), 
				"getMonth",
				new Object[] {attribute});
		}

		Object attributeValue = null;
		int value=-1;
		// Calendar.getInstance uses the default time zone and locale, so Day, Month, Year and
		// Weekday follow the server's zone, not the user's.
		Calendar cal = Calendar.getInstance();

		Date date = persContext.getRequestDate();
		// Without a request date, each call takes a fresh clock reading, so two getters on one
		// request may see different instants.
		if(date == null) {
			date = new Date(System.currentTimeMillis());
		}
		
		cal.setTime(date);
		
		if (attribute.equalsIgnoreCase("Month")) {
			// Calendar.MONTH counts from 0, so March gives 2 and is returned as 3.
			value = cal.get(Calendar.MONTH);
			// increment the month since Calendar uses 0-based months
			value++;
			attributeValue =  new Integer(value);
		} else if (attribute.equalsIgnoreCase("Day")) {
			value = cal.get(Calendar.DATE);
			attributeValue =  new Integer(value);
		} else if (attribute.equalsIgnoreCase("Year")) {
			value = cal.get(Calendar.YEAR);
			attributeValue =  new Integer(value);
		} else if (attribute.equalsIgnoreCase("Weekday")) {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and, unlike the month, is
			// returned unchanged.
			value = cal.get(Calendar.DAY_OF_WEEK);
			attributeValue =  new Integer(value);
		} else if (attribute.equalsIgnoreCase("Date")){
			// Returns the Date object obtained from the context or the fallback, not a new Date.
			attributeValue = date; 
		} else if (attribute.equalsIgnoreCase("Timestamp")){
			// Timestamp and Time are new objects built from the same millisecond value, so they
			// carry the full instant and not only the date part or only the time part.
			attributeValue = new Timestamp(date.getTime()); 
		} else if (attribute.equalsIgnoreCase("Time")){
			attributeValue = new Time(date.getTime()); 
		} else {
			throw new RuntimeException("invalid attribute: " + attribute);
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(
				PznXMLInterpreter.class.getName(), 
				"getMonth", 
				attributeValue);
		}
		return attributeValue;
	}
	
	public Integer getMonth() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getMonth");
		}
		// The cast matches the Integer the Month branch creates; each getter's cast likewise
		// matches its branch.
		Integer month = (Integer)findDate("Month");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getMonth",
				month);
		}
		
		return month;
	
	}
	
	public Integer getDay() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getDay");
		}
		Integer day = (Integer)findDate("Day");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getDay",
				day);
		}
		return day;
	}
	
	public Integer getYear() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getYear");
		}
		Integer year= (Integer)findDate("Year");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getYear",
				year);
		}
		return year;
	}

	/**
	 * Returned in the 1 to 7 range, with Sunday as 1.
	 */
	public Integer getWeekday() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getWeekday");
		}
		Integer weekday= (Integer)findDate("Weekday");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getWeekday",
				weekday);
		}
		return weekday;
	}	

	/**
	 * Declared as java.util.Date; the value is whatever object the context's getRequestDate
	 * returned, or a plain Date from the fallback.
	 */
	public Date getDate() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getDate");
		}
		Date date= (Date)findDate("Date");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getDate",
				date);
		}
		return date;
	}

	public Timestamp getTimestamp() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getTimestamp");
		}
		Timestamp timestamp= (Timestamp)findDate("Timestamp");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getTimestamp",
				timestamp);
		}
		return timestamp;
	}
	
	public Time getTime() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObject.class.getName(), 
				"getTime");
		}
		Time time= (Time)findDate("Time");
		if (log.isEntryExitEnabled()) {
			log.exiting(
				DateApplicationObject.class.getName(), 
				"getTime",
				time);
		}
		return time;
	}
}
