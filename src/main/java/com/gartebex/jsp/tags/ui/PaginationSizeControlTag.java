/*
 * Renders a "Results per page" row. Each configured page size is a link that reloads the current
 * path with the page size parameter set, except the selected size, which is shown in bold.
 * pageSizes must be set and non-empty before doTag runs, because it is read without a null check
 * and its first entry serves as the fallback.
 */
package com.gartebex.jsp.tags.ui;

import com.gartebex.jsp.tags.BaseSimpleApplicationTag;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PaginationSizeControlTag extends BaseSimpleApplicationTag {

	private String pathInfo;
	private String pageSizeParam;
	private String queryString;
	private Integer selectedPageSize;
	private List<Integer>	    	 pageSizes;

	private String spacer = " ";
	
	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}
	
	public void setPageSizeParam(String pageSizeParam) {
		this.pageSizeParam = pageSizeParam;
	}
	
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
  public void setSelectedPageSize(Integer selectedPageSize) {
		this.selectedPageSize = selectedPageSize;
	}

  public void setPageSizes(List<Integer> pageSizes) {
		this.pageSizes = pageSizes;
	}
  
	public void setSpacer(String spacer) {
		this.spacer = spacer;
	}

  public void doTag() throws JspException, IOException {
	  JspWriter out = getJspContext().getOut();

	  // an unknown page size falls back to the first configured size
	  if (!pageSizes.contains(selectedPageSize)) {
	    // contains compares with Integer.equals, so any Integer 20 matches a listed 20. An empty
	    // list makes get(0) throw IndexOutOfBoundsException.
	    selectedPageSize = pageSizes.get(0);
	  }

		out.println("<div class=\"results-per-page\">");
		
		out.print("Results per page: ");
		 
		// The first flag puts the spacer only between entries: sizes 10, 20 and 50 print as 10,
		// spacer, 20, spacer, 50.
		boolean first = true;
		for (Integer pageSize : pageSizes) {
  		  if (!first) {
  		    out.print(spacer);
  		  }
  		  else {
  		    first = false;
  		  }
		  
  		  if (selectedPageSize.equals(pageSize)) {
  		    out.print("<strong>" + pageSize.toString() + "</strong>");
  		  }
  		  else {
  		    out.print(buildPageSizeLink(pageSize));
  		  }  		    
		}
		
		out.println("</div>");
	}

	private String buildPageSizeLink(int pageSize) {
		return buildPageSizeLink(pageSize, "" + pageSize);
	}

	/**
	 * Builds the link from the context path, the escaped pathInfo and parameter name, and the
	 * size. A non-blank query string is then added after a single &amp; separator.
	 */
	private String buildPageSizeLink(int pageSize, String linkText) {
		StringBuilder link = new StringBuilder();

		link.append("<a href=\"");
		link.append(getContextPath());
		link.append(StringEscapeUtils.escapeHtml(pathInfo));
		link.append("?" + StringEscapeUtils.escapeHtml(pageSizeParam) + "=" + pageSize);

		if (!StringUtils.isBlank(queryString)) {
		  if (!queryString.startsWith("&")) {
		    link.append("&amp;");
		  }
		  link.append(StringEscapeUtils.escapeHtml(queryString));
		}
		
		link.append("\">" + linkText + "</a>");

		return link.toString();
	}

}
