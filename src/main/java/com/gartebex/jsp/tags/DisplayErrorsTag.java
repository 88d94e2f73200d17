/*
 * Prints every general error from the request-scoped ErrorMap under ErrorMap.ERROR_TABLE. Each
 * error is preceded by a br tag and wrapped in a styled span when a non-empty style class is set.
 * When there is no map, nothing is written.
 */
package com.gartebex.jsp.tags;

import com.gartebex.lib.ErrorMap;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

@Deprecated
public class DisplayErrorsTag extends SimpleTagSupport
{
	private String m_styleClass = null;

	public void setStyleClass(String styleClass) 
  {
	  m_styleClass = styleClass; 
  }
	  
	public void doTag() throws JspException, IOException 
 	{
		ErrorMap errors = (ErrorMap)getJspContext().getAttribute(ErrorMap.ERROR_TABLE, PageContext.REQUEST_SCOPE);
		
		if (errors != null) {
		  JspWriter out = getJspContext().getOut();
			Iterator<?> generalErrors = errors.getGeneralErrorsIterator();
			
			while (generalErrors.hasNext()) {
				// Entries come from an untyped iterator and are cast to String, so a non-String
				// entry throws ClassCastException.
				String error = (String)generalErrors.next();
				out.print("<br>");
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
