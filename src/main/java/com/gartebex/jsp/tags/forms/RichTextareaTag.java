/*
 * Writes Spring's standard textarea, then the richtextarea.js script include and an inline script
 * that calls generate_wysiwyg with the field's bound path.
 */
package com.gartebex.jsp.tags.forms;

import com.gartebex.jsp.tags.utils.TagWriterWrapper;

import javax.servlet.jsp.JspException;

import org.springframework.web.servlet.tags.form.TagWriter;
import org.springframework.web.servlet.tags.form.TextareaTag;

public class RichTextareaTag extends TextareaTag {

	private static final long serialVersionUID = -5200667398469019111L;

	private static String RICHTEXT_AREA_JS_FILE = "richtextarea.js";

	@Override
	protected int writeTagContent(TagWriter tagWriter) throws JspException  
	{
		super.writeTagContent(tagWriter);
		
		TagWriterWrapper tagWriterWrapper = new TagWriterWrapper(pageContext, tagWriter);
		
		tagWriterWrapper.writeJavascriptHeader(RICHTEXT_AREA_JS_FILE);
		tagWriterWrapper.writeJavascriptTag("generate_wysiwyg('" + getPath() + "');");

		return EVAL_PAGE;
	}

}
