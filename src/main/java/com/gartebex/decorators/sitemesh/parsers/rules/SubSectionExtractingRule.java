package com.gartebex.decorators.sitemesh.parsers.rules;

import com.opensymphony.module.sitemesh.html.BlockExtractingRule;
import com.opensymphony.module.sitemesh.html.Tag;
import com.opensymphony.module.sitemesh.html.rules.PageBuilder;

/**
 * Extracts the content of the first 'Subsection' tag checks. This requires the
 * following line of code to be added to the parseFilter section of the sitemesh
 * config tag of sitemesh.xml
 * 
 * <pre>
 * &lt;parseFilter class="com.gartebex.decorators.sitemesh.parsers.BMJParser"/&gt; 
 * </pre>
 */
@Deprecated
public class SubSectionExtractingRule extends BlockExtractingRule {
	private final PageBuilder page;
	private boolean seenSubSection;

	public SubSectionExtractingRule(PageBuilder page) {
		// Same pattern as the section rule, for "subsection" tags.
		super(false, "subsection");
		this.page = page;
	}

	protected void end(Tag tag) {
		// Keeps only the first subsection block; the flag is never reset for later pages.
		if (!seenSubSection) {
			page.addProperty("subsection", currentBuffer().toString());
			seenSubSection = true;
		}
	}
}
