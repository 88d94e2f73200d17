package com.gartebex.jsp.tags.utils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.springframework.web.servlet.tags.form.TagWriter;

public class TagWriterWrapper {

	private PageContext pageContext;
	private TagWriter tagWriter;
	
	public TagWriterWrapper(PageContext pageContext, TagWriter tagWriter) {
		this.pageContext = pageContext;
		this.tagWriter = tagWriter;
	}
	
	/**
	 * Check how many times we've seen the given blockId so far
	 * @param blockId the block's ID
	 * @return the count
	 */
	protected int getCount(String blockId) {
		// Counts live in page scope, so they reset for each page and are shared by every wrapper
		// on that page.
		String countAttrName = blockId+".count";
		Object countAttr = pageContext.getAttribute(countAttrName);
		return countAttr == null ? 0 : (Integer)countAttr;
	}
	
	/**
	 * Increment the count for a block, returning what the count was before incrementation
	 * @param blockId the block's ID
	 * @return the count
	 */
	protected int incrementCount(String blockId) {
		String countAttrName = blockId+".count";
		Object countAttr = pageContext.getAttribute(countAttrName);
		int count = countAttr == null ? 0 : (Integer)countAttr;
		pageContext.setAttribute(countAttrName, count+1);
		return count;
	}
	
	/**
	 * Write a block to the page
	 * @param blockId the block's ID
	 * @param block the block contents
	 * @throws JspException
	 */
	public void writeBlock(String blockId, String block) throws JspException {
		tagWriter.appendValue(block);
		incrementCount(blockId);
	}
	
	/**
	 * Write a block to the page, if we've not already written it
	 * @param blockId the block's ID
	 * @param block the block contents
	 * @throws JspException
	 */
	public void writeBlockIfNotAlreadyWritten(String blockId, String block) throws JspException {
		// Any earlier write of this blockId, through writeBlock or writeJavascriptHeader,
		// suppresses this one.
		if (getCount(blockId) != 0) {
			return;
		}
		writeBlock(blockId, block);
	}
	
	/**
	 * Output some javascript in a script tag
	 * @param javascript the Javascript to output
	 * @throws JspException if there's a problem
	 */
	public void writeJavascriptTag(String javascript) throws JspException {
		tagWriter.startTag("script");
		tagWriter.writeAttribute("language", "Javascript");
		tagWriter.appendValue(javascript);
		tagWriter.endTag();		
	}
	
	/**
	 * Output the head javascript, if not already output
	 * @param javascriptFile the javascriptFile to output
	 * @throws JspException if there's a problem
	 */
	public void writeJavascriptHeader(String javascriptFile) throws JspException {
		// The file name doubles as the block ID, so the same script is emitted at most once per
		// page.
		if (getCount(javascriptFile) != 0) {
			return;
		}
		// The script tag is opened before the resource is loaded; if loading throws, the tag is
		// left open.
		tagWriter.startTag("script");
		tagWriter.writeAttribute("language", "Javascript");
		
		String jsText = ResourceUtils.loadResource("javascript/"+javascriptFile);
		// Routing through writeBlock is what records the count that the check above relies on.
		writeBlock(javascriptFile, jsText);
		tagWriter.endTag();		
	}
	
}
