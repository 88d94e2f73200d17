/*
 * Writes Spring's standard input field, followed by a calendar icon image and the script include
 * for datepicker.js. Clicking the icon runs CalendarDateSelect on the element looked up by the
 * tag's bound path, with a year range of ten.
 */
package com.gartebex.jsp.tags.forms;

import com.gartebex.jsp.tags.utils.TagWriterWrapper;

import javax.servlet.jsp.JspException;

import org.springframework.web.servlet.tags.form.InputTag;
import org.springframework.web.servlet.tags.form.TagWriter;

public class DatePickerTag extends InputTag {

	private static final long serialVersionUID = 2400806143679451010L;

	private static String DATE_PICKER_JS_FILE = "datepicker.js";
	
	@Override
	protected int writeTagContent(TagWriter tagWriter) throws JspException  
	{
		super.writeTagContent(tagWriter);
		
		tagWriter.startTag("img");
		tagWriter.writeAttribute("src", "/images/calendar.gif");
		tagWriter.writeAttribute("style", "valign: top; border: 0px none ; cursor: pointer;");
		tagWriter.writeAttribute("alt", "Calendar");
		tagWriter.writeAttribute("onclick", "new CalendarDateSelect( $('" + getPath() + "'), {year_range:10} );");
		tagWriter.endTag();

		TagWriterWrapper tagWriterWrapper = new TagWriterWrapper(pageContext, tagWriter);
		tagWriterWrapper.writeJavascriptHeader(DATE_PICKER_JS_FILE);
		
		return EVAL_PAGE;
	}

}
