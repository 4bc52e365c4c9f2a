/*
 * Carries an error type and detail text; getErrorMessage maps the type to a message, inserting the
 * detail for datatype and file cases. A new instance has type OK and an empty detail, so its
 * message is empty. The OK, CALENDAR_EVENT_ADD_FAIL and CALENDAR_REMINDER_ADD_FAIL types have no
 * case, so each of them also yields "".
 */
package com.bellemex.internal.calendar;

public class WSCalendarException extends Exception {

	public static enum ErrorType {
		OK, INVALID_CALENDAR_DATATYPE, INVALID_LONG, INAVLID_STRING, 
		CALENDAR_EVENT_ADD_FAIL, CALENDAR_REMINDER_ADD_FAIL, ICS_PARSING_EXP, NETWORK_EXCEPTION, IO_EXCEPTION, FILE_NOT_FOUND
	}
	
	private ErrorType errorType;
	private String detail;
	public WSCalendarException(){
		this.detail="";
		this.errorType=ErrorType.OK;
	}
	
	public String getErrorMessage(){
		String message= "";
		switch(errorType){
		case INVALID_CALENDAR_DATATYPE:
			message = "Argument is not a valid " + detail + " object.";
			break;
		case INVALID_LONG:
			message = "Argument " + detail + " is not a valid long datatype.";
			break;
		case INAVLID_STRING:
			message = "Argument " + detail + " is not a valid String datatype.";
			break;
		case ICS_PARSING_EXP:
			message = "Not a valid ICS file.";
			break;
		case NETWORK_EXCEPTION:
			message = "Network exception occured.";
			break;
		case IO_EXCEPTION:
			message = "IO exception occured. Unable to read file.";
			break;
		case FILE_NOT_FOUND:
			message = "File not found : " + detail;
			break;
		}
		return message;
	}
}
