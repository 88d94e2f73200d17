/*
 * Base for tags that render an HTML select list. A subclass supplies rows and selected values
 * through buildSelectTagContents. doTag then writes the select element with its name, size and
 * multiple attributes, followed by one option per row in list order.
 */
package com.gartebex.jsp.tags;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public abstract class SelectTag extends SimpleTagSupport
{
	protected boolean m_multiple = false;
	protected int m_size = 1;
	protected String m_name = "";
	
	public void setMultiple(boolean multiple)	{
		m_multiple = multiple;
	}
	
	public void setSize(int size) {
		m_size = size;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	public void doTag() throws JspException, IOException 
	{
	  JspWriter out = getJspContext().getOut();
		SelectTagContents tagContents = buildSelectTagContents(); 
	  
	  out.print("<select name=\"");
	  out.print(m_name);
	  out.print("\"");
	  
	  // Sizes below 2, including the default 1, leave the attribute off, so the browser shows a
	  // drop-down.
	  if (m_size >= 2) {
		  out.print(" size=\"");
		  out.print(m_size);
		  out.print("\"");
	  }
	  
	  if (m_multiple) {
		  out.print(" multiple");
	  }
	  
	  out.println(">");
	  
		List<SelectTagRow> rows = tagContents.getRows();
		for (SelectTagRow row : rows) {
		  out.print("<option value=\"");
		  // Values and labels are HTML-escaped, so quotes or angle brackets in them cannot break
		  // the option markup.
		  out.print(StringEscapeUtils.escapeHtml(row.getValue()));
			out.print("\"");
		  
		  // Every selected value is checked, so several options can be marked selected.
		  if (tagContents.isRowSelected(row)) {
		    out.print(" selected");
		  }
		  
		  out.print(">");
		  out.print(StringEscapeUtils.escapeHtml(row.getLabel()));
		  out.println("</option>");
		}
		
	  out.print("</select>");
	}
	
	protected abstract SelectTagContents buildSelectTagContents();
	
}
