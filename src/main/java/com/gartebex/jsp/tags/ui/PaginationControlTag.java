/*
 * Renders a results navigation block: a summary of which items are shown, start and prev links, a
 * window of numbered page links, then next and end links. doTag works out the page count and
 * resets an out-of-range selected page to 1, and every helper reads that field state. Each link is
 * the context path plus pathInfo, the page number parameter and any extra query string.
 */
package com.gartebex.jsp.tags.ui;

import com.gartebex.jsp.tags.BaseSimpleApplicationTag;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PaginationControlTag extends BaseSimpleApplicationTag {

	private String pathInfo;
	private String pageNumberParam;
	private String queryString;
	private int selectedPageNumber;
	private int numberOfItems;
	private int selectedPageSize;
	private int maxPageLinks = 0;
	private String endLinkText = "end";
	private String startLinkText = "start";
	private String nextLinkText = "next";
	private String previousLinkText = "prev";
	private String spacer = " ";
	
	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}
	
	public void setPageNumberParam(String pageNumberParam) {
		this.pageNumberParam = pageNumberParam;
	}
	
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
  public void setSelectedPageNumber(int selectedPageNumber) {
		this.selectedPageNumber = selectedPageNumber;
	}

  public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
	}

  public void setSelectedPageSize(int selectedPageSize) {
		this.selectedPageSize = selectedPageSize;
	}
  
  public void setMaxPageLinks(int maxPageLinks) {
    this.maxPageLinks = maxPageLinks;
  }

  public void setEndLinkText(String endLinkText) {
		this.endLinkText = endLinkText;
	}
	
	public void setStartLinkText(String startLinkText) {
		this.startLinkText = startLinkText;
	}

	public void setNextLinkText(String nextLinkText) {
		this.nextLinkText = nextLinkText;
	}

	public void setPreviousLinkText(String previousLinkText) {
		this.previousLinkText = previousLinkText;
	}

	public void setSpacer(String spacer) {
		this.spacer = spacer;
	}

  public void doTag() throws JspException, IOException {
	  JspWriter out = getJspContext().getOut();
	  // Ceiling division: 45 items at page size 20 gives 2 + 1 = 3 pages, while 40 items gives
	  // exactly 2. A page size of 0 throws ArithmeticException.
	  int maxPages = numberOfItems/selectedPageSize + ((numberOfItems%selectedPageSize > 0) ? 1 : 0);

	  // With zero items maxPages is 0, so the page resets to 1. No numbered links print and the
	  // forward links are skipped.
	  if (selectedPageNumber < 1 || selectedPageNumber > maxPages) {
	    selectedPageNumber = 1;
	  }
	  
	  out.print("<div class=\"results-nav\">");
	  
		out.print("<div class=\"summary\">");
		outputResultsSummary(out);
		out.print("</div>");

		out.print("<div class=\"controls\">");
		outputBackLinks(out);
		outputPageLinks(out, maxPages);
		outputForwardLinks(out, maxPages);
		out.print("</div>");
		
		out.print("</div>");
	}

	private String buildPageNumberLink(int pageNo) {
		return buildPageNumberLink(pageNo, "" + pageNo);
	}

	private String buildPageNumberLink(int pageNo, String linkText) {
		StringBuilder link = new StringBuilder();

		link.append("<a href=\"");
		link.append(getContextPath());
		link.append(StringEscapeUtils.escapeHtml(pathInfo));
		// The query string is joined with an &amp; separator unless it already starts with &. A
		// leading & is itself escaped to &amp;, so either form yields one separator.
		link.append("?" + StringEscapeUtils.escapeHtml(pageNumberParam) + "=" + pageNo);

		if (!StringUtils.isBlank(queryString)) {
		  if (!queryString.startsWith("&")) {
		    link.append("&amp;");
		  }
		  link.append(StringEscapeUtils.escapeHtml(queryString));
		}
		
		// Link text goes into the anchor as given, so any markup in the start, prev, next or end
		// texts is rendered.
		link.append("\">" + linkText + "</a>");

		return link.toString();
	}

	private void outputBackLinks(JspWriter out) throws IOException {
	  
		if (selectedPageNumber > 1) {			
			out.print(buildPageNumberLink(1, startLinkText));
			out.print(spacer);
			out.print(buildPageNumberLink(selectedPageNumber-1, previousLinkText));
		}
		
		// This spacer is printed even on page 1, where no back links appear, so the page links
		// always follow one spacer.
		out.print(spacer);
	}

	private void outputForwardLinks(JspWriter out, int maxPages) throws IOException {
		if (selectedPageNumber < maxPages) {
		  out.print(buildPageNumberLink(selectedPageNumber+1, nextLinkText));
			out.print(spacer);
			out.print(buildPageNumberLink(maxPages, endLinkText));
		}
	}

	private void outputResultsSummary(JspWriter out) throws IOException {
		// Example: page 3 at size 20 with 45 items gives start 41 and end min(60, 45) = 45. Zero
		// items gives start 0 and end 0, so the summary reads 0 to 0 of 0.
		int resStart = (numberOfItems == 0) ? 0 : ((selectedPageNumber - 1) * selectedPageSize) + 1;
		int resEnd = (resStart + selectedPageSize - 1 > numberOfItems) ? numberOfItems : (resStart + selectedPageSize - 1);
		out.print("Results <strong>" + resStart + "</strong> to <strong>" + resEnd + "</strong> of <strong>" + numberOfItems + "</strong>" + spacer);
	}

	private void outputPageLinks(JspWriter out, int maxPages) throws IOException {
	  int startPageLink = 1;
	  int endPageLink = maxPages;
	  
	  // limit the visible page links to a window centred on the selected page
	  if (maxPageLinks > 0 && maxPageLinks < maxPages) {
  		// Example with 10 pages and a window of 5: page 8 gives 6 to 10. Page 2 gives a start of
  		// 0, which is clamped to 1 to 5. Page 10 gives 8 to 12, which is shifted back to 6 to 10.
  		startPageLink = selectedPageNumber - (maxPageLinks/2);
  		endPageLink = startPageLink + maxPageLinks - 1;

  		if (maxPages <= maxPageLinks) {
  		  startPageLink = 1;
  		  endPageLink = maxPages;
  		}
  		else {
        if (startPageLink < 1) {
          startPageLink = 1;
          endPageLink = maxPageLinks;
        }
        
        if (endPageLink > maxPages) {
          endPageLink = maxPages;
          startPageLink = maxPages - maxPageLinks + 1;
        }
  		}
	  }
	  
	  // Ellipses mark the pages hidden before and after the window.
	  if (startPageLink > 1) {
      out.print(" ... ");
	  }
	  
	  for (int currPage = startPageLink; currPage <= endPageLink; currPage++) {
		  // The current page is shown as bold text instead of a link, with an extra spacer before
		  // it.
		  if (currPage == selectedPageNumber) {
				out.print(spacer + "<strong>" + currPage + "</strong> ");
		  }
		  else {
		    out.print(buildPageNumberLink(currPage));
		  }
		  out.print(spacer);
		}
	  
    if (endPageLink < maxPages) {
      out.print(" ... ");
    }
	}

}
