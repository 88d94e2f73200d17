/*
 * Prints the one error message stored for a form field in the request-scoped ErrorMap under
 * ErrorMap.ERROR_TABLE. Nothing is written when the map is absent or the field's message is null
 * or empty.
 */
package com.gartebex.jsp.tags;

import com.gartebex.lib.ErrorMap;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

@Deprecated
public class DisplayErrorMessageTag extends SimpleTagSupport
{
	private String m_styleClass;
	private String m_field;

  public void setStyleClass(String styleClass) 
  { 
  	this.m_styleClass = styleClass;
  }

  public void setField(String field) 
  { 
  	this.m_field = field;
  }
  
	public void doTag() throws JspException, IOException 
 	{
		ErrorMap errors = (ErrorMap)getJspContext().getAttribute(ErrorMap.ERROR_TABLE, PageContext.REQUEST_SCOPE);
		if (errors != null) {
		  JspWriter out = getJspContext().getOut();
			
			String error = errors.getFieldError(m_field);
			if (error != null && !error.equals("")) {
				// A non-empty style class wraps the message in a span of that class; otherwise the
				// bare text is printed.
				if (m_styleClass != null && !m_styleClass.equals("")) {
					out.print("<span class=\"" + m_styleClass + "\">");
					out.print(error);
					out.println("</span>");
				}
				else {
					out.print(error);
				}
			}
		}
	}	
}
