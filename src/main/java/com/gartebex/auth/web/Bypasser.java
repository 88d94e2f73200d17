/*
 * Decides whether a request should skip authentication handling. shouldBypass applies three
 * configured checks in order: a referer-based first-click-free allowance, a test for ajax
 * requests, and a list of bypass URL entries. Path lists and referer patterns are injected through
 * setters. A null path list never matches. Each configured string is tried both as plain text and
 * as a regular expression.
 */
package com.gartebex.auth.web;

import com.gartebex.utils.web.WebUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class Bypasser {

    /**
     * Entries are checked against the full request URL rather than just the path, so an entry may
     * include host or query text.
     */
    private ArrayList<String> bypassPaths;
    private boolean bypassAjax = true;
    private String ajaxIdentifier = "ajax";

    private boolean enableFirstClickFree = false;

    private String[] FirstClickFreeReferers = { "google" };

    private ArrayList<String> firstClickFreeExclusionPaths;

    /**
     * First-click-free applies only when it is enabled, the referer's scheme-and-host prefix
     * matches a configured pattern and the URL is not an exclusion. Otherwise ajax requests bypass
     * when bypassAjax is on. Last, the bypass path list decides.
     */
    public boolean shouldBypass(HttpServletRequest request) {

        if (enableFirstClickFree && isFirstClickFreeReferer(request) && !containsPath(request, firstClickFreeExclusionPaths)) {
            return true;
        }

        if (bypassAjax && WebUtils.usingAjax(request, ajaxIdentifier)) {
            return true;
        }

        return containsPath(request, bypassPaths);

    }

    public boolean containsPath(HttpServletRequest request, ArrayList<String> pathList) {

        boolean containsPath = false;

        if (pathList != null) {

            for (String path : pathList) {
                String url = request.getRequestURL().toString().trim();

                if (url.contains(path) || url.matches(path)) {
                    containsPath = true;
                    break;
                }
            }

        }

        return containsPath;

    }

    /**
     * Returns true at the first configured pattern found in the Referer header's scheme-and-host
     * prefix. A missing header gives false.
     */
    private boolean isFirstClickFreeReferer(HttpServletRequest request) {

        String currentReferer = request.getHeader("referer");
        boolean knownReferer = false;

        if (currentReferer != null) {

            for (String ref : FirstClickFreeReferers) {
                knownReferer = containsHostname(currentReferer, ref);
                if (knownReferer) {
                    break;
                }
            }
        }

        return knownReferer;

    }

    private boolean containsHostname(String referer, String value) {

        boolean valueFound = false;
        boolean groupFound = false;

        if (referer != null) {

            String patternStr = "^https?://(.*?)/";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(referer);
            groupFound = matcher.find();

            if (groupFound) {

                String groupStr = matcher.group(0);

                // The configured value is compiled as a regex and searched with find rather than
                // fully matched. A plain word therefore matches anywhere in the prefix, including
                // inside the scheme.
                Pattern valuePattern = Pattern.compile(value);
                Matcher valueMatcher = valuePattern.matcher(groupStr);
                valueFound = valueMatcher.find();

            }
        }

        return valueFound;

    }

    public void setBypassPaths(ArrayList<String> bypassPaths) {
        this.bypassPaths = bypassPaths;
    }

    public ArrayList<String> getBypassPaths() {
        return bypassPaths;
    }

    public void setBypassAjax(boolean bypassAjax) {
        this.bypassAjax = bypassAjax;
    }

    public void setFirstClickFreeExclusionPaths(ArrayList<String> firstClickFreeExclusionPaths) {
        this.firstClickFreeExclusionPaths = firstClickFreeExclusionPaths;
    }

    public void setEnableFirstClickFree(boolean enableFirstClickFree) {
        this.enableFirstClickFree = enableFirstClickFree;
    }

    public void setFirstClickFreeReferers(String[] firstClickFreeReferers) {
        FirstClickFreeReferers = firstClickFreeReferers;
    }

    public String[] getFirstClickFreeReferers() {
        return FirstClickFreeReferers;
    }

}
