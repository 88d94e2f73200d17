package com.gartebex.decorators.sitemesh.parsers;

import com.gartebex.decorators.sitemesh.parsers.rules.SectionExtractingRule;
import com.gartebex.decorators.sitemesh.parsers.rules.SubSectionExtractingRule;
import com.gartebex.decorators.sitemesh.parsers.rules.WideExtractingRule;
import com.opensymphony.module.sitemesh.html.State;
import com.opensymphony.module.sitemesh.html.rules.PageBuilder;
import com.opensymphony.module.sitemesh.parser.HTMLPageParser;

/**
 * Site Mesh parser to identify 'section', 'subsection' and 'wide' sections 
 * of a page for reference by a decorator.
 */
@Deprecated
public class BMJParser extends HTMLPageParser
{

    @Override
    protected void addUserDefinedRules(State html, PageBuilder page)
    {
        // The parent's rules are registered first, then the three custom block rules.
        super.addUserDefinedRules(html, page);
        html.addRule(new SectionExtractingRule(page));
        html.addRule(new WideExtractingRule(page));
        html.addRule(new SubSectionExtractingRule(page));
    }
}
