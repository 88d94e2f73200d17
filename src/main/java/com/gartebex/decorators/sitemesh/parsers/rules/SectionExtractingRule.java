package com.gartebex.decorators.sitemesh.parsers.rules;

import com.opensymphony.module.sitemesh.html.BlockExtractingRule;
import com.opensymphony.module.sitemesh.html.Tag;
import com.opensymphony.module.sitemesh.html.rules.PageBuilder;

/**
 * Extracts the content of the first 'section' tag checks. This requires the
 * following line of code to be added to the parseFilter section of the sitemesh
 * config tag of sitemesh.xml
 * 
 * <pre>
 * &lt;parseFilter class="com.gartebex.decorators.sitemesh.parsers.BMJParser"/&gt; 
 * </pre>
 */
@Deprecated
public class SectionExtractingRule extends BlockExtractingRule {
	private final PageBuilder page;
	private boolean seenSection;

	public SectionExtractingRule(PageBuilder page) {
		// The false argument is passed to the parent rule; "section" is the tag whose content is
		// captured.
		super(false, "section");
		this.page = page;
	}

	protected void end(Tag tag) {
		// Only the first section block sets the property; later ones are dropped. The flag never
		// resets, so one rule instance serves one page.
		if (!seenSection) {
			page.addProperty("section", currentBuffer().toString());
			seenSection = true;
		}
	}
}
