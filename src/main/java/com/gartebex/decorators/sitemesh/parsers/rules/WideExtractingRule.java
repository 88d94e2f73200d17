package com.gartebex.decorators.sitemesh.parsers.rules;

import com.opensymphony.module.sitemesh.html.BlockExtractingRule;
import com.opensymphony.module.sitemesh.html.Tag;
import com.opensymphony.module.sitemesh.html.rules.PageBuilder;

/**
 * Extracts the content of the first 'wide' tag checks. This requires the
 * following line of code to be added to the parseFilter section of the sitemesh
 * config tag of sitemesh.xml
 * 
 * <pre>
 * &lt;parseFilter class="com.gartebex.decorators.sitemesh.parsers.BMJParser"/&gt; 
 * </pre>
 */
@Deprecated
public class WideExtractingRule extends BlockExtractingRule {
	private final PageBuilder page;
	private boolean seenWide;

	public WideExtractingRule(PageBuilder page) {
		// Captures the content of "wide" tags for the decorator.
		super(false, "wide");
		this.page = page;
	}

	protected void end(Tag tag) {
		// Only the first wide block is stored as the page property.
		if (!seenWide) {
			page.addProperty("wide", currentBuffer().toString());
			seenWide = true;
		}
	}
}
