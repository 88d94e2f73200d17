/*
 * Gives subclasses one place to pick the page to redirect to after an action. An injected
 * ApplicationRedirectHelper takes priority, and the NavigationTracker's last recorded page is the
 * fallback.
 */
package com.gartebex.auth.web;

import com.gartebex.utils.web.NavigationTracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.mvc.AbstractController;

public abstract class CustomisableRedirectController extends AbstractController {

	private ApplicationRedirectHelper applicationRedirectHelper;

	private NavigationTracker navigationTracker;

	/**
	 * When no helper is set, a NavigationTracker must have been injected, otherwise this throws
	 * NullPointerException.
	 */
	protected String getRedirectPage(HttpServletRequest request, HttpServletResponse response) {

		if (applicationRedirectHelper != null) {

			return applicationRedirectHelper.getRedirectPage(request, response);

		} else {

			return navigationTracker.getLastPage(request);

		}

	}

	public void setApplicationRedirectHelper(ApplicationRedirectHelper applicationRedirectHelper) {
		this.applicationRedirectHelper = applicationRedirectHelper;
	}

	public void setNavigationTracker(NavigationTracker navigationTracker) {
		this.navigationTracker = navigationTracker;
	}

}
