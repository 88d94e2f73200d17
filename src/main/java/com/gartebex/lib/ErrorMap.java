package com.gartebex.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Allows operations with a map of error messages for use in forms.
 *
 */
@Deprecated
public class ErrorMap {
	
	private Map tableMap;
	/**
	 * Counter that gives fieldless messages distinct keys "0", "1", and so on, so general errors
	 * do not overwrite each other.
	 */
	private int ident = 0;
	
	/**
	 * The form general errors are set to
	 */
	private static final String GENERAL_FORM = "gen";
	
	/**
	 * The form that if a field isn't found in any other form, it assumes it as.
	 */
	private static final String UNSET_FORM = "unset";
	/**
	 * name of the table in the html to use to list all messages for the page.
	 */
	public static final String ERROR_TABLE = "err";
	
	public ErrorMap(){
		super();
		tableMap = new HashMap();
	}
	
	private synchronized void setFormFieldError(String table, String field,
			String value) {
		HashMap fieldMap = (HashMap)tableMap.get(table);
		if (fieldMap == null) {
			fieldMap = new HashMap();
			tableMap.put(table, fieldMap);
		}
		// A null field uses the next counter value; a named field replaces any earlier message for
		// the same field.
		field = field != null ? field : (ident++)+"";
		fieldMap.put(field, value);
	}
	
	public String getFormFieldError(String table, String field) {
		HashMap fieldMap = (HashMap)tableMap.get(table);
		if (fieldMap == null) {
			return null;
		}
		return (String)fieldMap.get(field);
	}
	
	public String getFieldError(String field) {
		return getFormFieldError(UNSET_FORM, field);
	}

	public void setFieldError(String field, String value) {
		setFormFieldError(UNSET_FORM, field, value);
	}
	
	/**
	 * Get the list of form errors.
	 * @return an iterator for the general errors
	 */
	public Iterator getGeneralErrorsIterator() {
		return getTableErrorsValueIterator(GENERAL_FORM);
	}
	
	public boolean hasGeneralErrors() {
		// A general table exists only once a message has been added, so its presence means at
		// least one error.
		HashMap fieldMap = (HashMap)tableMap.get(GENERAL_FORM);
		return fieldMap != null;
	}
	
	public boolean hasErrors() {
		// Tables are never emptied, so any message ever added keeps this true.
		return tableMap.size() > 0;
	}
	
	/**
	 * Get a table error iterator for a named table in the error table.
	 * This will contain all the errors for a given form
	 * @param table the table in the error map
	 * @return an iterator for the values in the table
	 */
	public Iterator getTableErrorsValueIterator(String table) {
		HashMap fieldMap = (HashMap)tableMap.get(table);
		if (fieldMap == null) {
			// An empty iterator stands in for a missing table so callers need no null check.
			return new Iterator() {
				@Override
				public boolean hasNext() {
					return false;
				}

				@Override
				public Object next() {
					return null;
				}

				@Override
				public void remove() {
					// do nothing
				}
			};
		}
		return fieldMap.values().iterator();
	}
	
	public static void addErrorMessage(HttpServletRequest request, String errorMsg) {
		ErrorMap errors = getInstanceFromRequest(request);
		errors.addErrorMessage(errorMsg);
	}
	
	public static void addErrorMessage(HttpServletRequest request, String fieldName, String errorMsg) {
		addErrorMessage(request, UNSET_FORM, fieldName, errorMsg);
	}
	
	public static void addErrorMessage(HttpServletRequest request, String form, String field, String errorValue) {
		ErrorMap errors = getInstanceFromRequest(request);
		errors.setFormFieldError(form, field, errorValue);
	}
	
	public void addErrorMessage(String errorValue) {
		setFormFieldError(GENERAL_FORM, null, errorValue);
	}
	
	/**
	 * Used to output an error message for display
	 * @param field the field whose error is output
	 * @return the error wrapped in a span, or an empty string if there is none
	 */
	public String outputErrorMessage(String field) {
		String error = getFieldError(field);
		// The message is inserted without HTML escaping.
		return error != null ? "<span class=\"fieldError\">"+error+"</span>" : "";
	}
	
	public static ErrorMap getInstanceFromRequest(HttpServletRequest request) {
		// One ErrorMap per request, stored under "err" and created on first use.
		ErrorMap errors = (ErrorMap)request.getAttribute(ERROR_TABLE);
		if (errors == null) {
			errors = new ErrorMap();
			request.setAttribute(ERROR_TABLE, errors);
		}
		return errors;
	}
}
