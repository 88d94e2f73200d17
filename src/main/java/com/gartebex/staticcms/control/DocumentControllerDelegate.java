/*
 * Handles the actions of a web editor for versioned XHTML documents, turning each bound
 * RequestDocument into a ModelAndView. Every action prefixes the request's document path with
 * cmsLibrary before calling XhiveXhtmlManager or XhiveFileManager, so both managers and the
 * library root must be set before any action runs. create, save and revertToVersion write first
 * and then hand off to retrieve, which fetches the document and picks the view. retrieveOrCreate
 * lists the library to choose between retrieve and create.
 */
package com.gartebex.staticcms.control;

import com.gartebex.staticcms.control.bean.RequestDocument;
import com.gartebex.staticcms.xhive.XhiveFileManager;
import com.gartebex.staticcms.xhive.XhiveXhtmlManager;
import com.gartebex.utils.NullSafeComparator;
import com.gartebex.utils.UTF8Encoder;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.RedirectView;

public class DocumentControllerDelegate {
	private XhiveXhtmlManager xhiveXhtmlManager;
	private XhiveFileManager xhiveFileManager;
	private String cmsLibrary;
	/**
	 * Used by list to sort the library and document names.
	 */
	private NullSafeComparator<String> stringComparator = new NullSafeComparator<String>();
	
	public ModelAndView create(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {
		String contentXml = rd.getContentXml();
		
		// Blank content is replaced by a placeholder div whose class is the document name,
		// XML-escaped so a name such as a&b becomes a&amp;b and cannot break the markup.
		if(StringUtils.isBlank(contentXml)) {
			contentXml = "<div class='" + StringEscapeUtils.escapeXml(rd.getDocumentName()) + "'>Insert content here</div>"; 
		}
		
		// The library path is plain concatenation with no separator added, e.g. "/cms" + "/news"
		// gives "/cms/news", so any separator must come from one of the two values.
		xhiveXhtmlManager.addOrUpdateVersionedXhtmlFragmentFromNodeAsString(contentXml, rd.getDocumentName(),
				rd.getDocumentTitle(), cmsLibrary + rd.getDocumentPath());
	
		// Going through retrieve builds the response from what getRequestDocument returns for the
		// stored document, not only from the submitted bean.
		return retrieve(request, response, rd);

	}

	public ModelAndView save(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {

		// Unlike create, blank content is passed on unchanged.
		xhiveXhtmlManager.addOrUpdateVersionedXhtmlFragmentFromNodeAsString(rd.getContentXml(), rd.getDocumentName(), rd.getDocumentTitle(),
				cmsLibrary + rd.getDocumentPath());
		return retrieve(request, response, rd);
	}

	public ModelAndView delete(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {

		xhiveFileManager.removeDocumentFromLibrary(rd.getDocumentName(), cmsLibrary + rd.getDocumentPath());
		// Redirects to the listing of the containing library; the path is URL-encoded because it
		// goes into a query string.
		return new ModelAndView("redirect:list.html?documentPath=" + UTF8Encoder.encodeUrl(rd.getDocumentPath()));
	}

	public ModelAndView retrieve(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {

		// rd is replaced by the bean getRequestDocument returns, so that bean, not the one bound
		// from the request, goes into the model.
		rd = xhiveXhtmlManager.getRequestDocument(rd, cmsLibrary);

		// A return-view parameter overrides the view; only when it is absent does getEditView,
		// which subclasses can override, supply the default.
		String returnView = request.getParameter("return-view");
		if (returnView == null) {
			returnView = getEditView(request);
		}
		ModelAndView mav = new ModelAndView(returnView);
		mav.addObject("requestDocument", rd);
		return mav;
	}

	public ModelAndView retrieveOrCreate(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {
		String libraryPath = cmsLibrary + rd.getDocumentPath();

		// Existence is an exact String.equals match against the listing, so a name differing only
		// in case goes to create.
		List<String> documents = xhiveFileManager.listDocumentsInlibrary(libraryPath);
		if (documents.contains(rd.getDocumentName())) {
			return retrieve(request, response, rd);
		} else {
			return create(request, response, rd);
		}
	}

	/**
	 * Makes no store call: the bean bound from the request, with its unsaved content, is shown as
	 * it is.
	 */
	public ModelAndView preview(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) {
		ModelAndView mav = new ModelAndView("staticcms/preview-popup");
		mav.addObject("requestDocument", rd);
		return mav;
	}

	public ModelAndView list(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {

		String libraryPath = cmsLibrary + rd.getDocumentPath();

		List<String> libraries = xhiveFileManager.listLibrariesInlibrary(libraryPath);
		List<String> documents = xhiveFileManager.listDocumentsInlibrary(libraryPath);

		// Guarded so a null listing reaches the model as null instead of failing; the sort is in
		// place on the returned lists.
		if (libraries != null) Collections.sort(libraries, stringComparator);
		if (documents != null) Collections.sort(documents, stringComparator);
		
		ModelAndView mav = new ModelAndView("staticcms/list");
		mav.addObject("cmsLibraries", libraries);
		mav.addObject("cmsDocuments", documents);
		mav.addObject("path", rd.getDocumentPath());

		return mav;
	}

	public ModelAndView listVersions(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {

		rd.setAllVersionInfo(xhiveFileManager.getDocumentVersions(rd.getDocumentName(), cmsLibrary + rd.getDocumentPath()));

		ModelAndView mav = new ModelAndView("staticcms/list-versions");
		mav.addObject("requestDocument", rd);

		return mav;

	}

	public ModelAndView previewVersion(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {

		// The chosen version's content replaces contentXml on the bean, so the preview shows that
		// version rather than the current one.
		rd.setContentXml(xhiveXhtmlManager.getVersionOfXhtmlFragmentAsString(rd.getDocumentName(), cmsLibrary + rd.getDocumentPath(), rd
				.getDocumentVersion()));

		ModelAndView mav = new ModelAndView("staticcms/preview-version");
		mav.addObject("requestDocument", rd);

		return mav;
	}

	public ModelAndView revertToVersion(HttpServletRequest request, HttpServletResponse response, RequestDocument rd) throws Exception {
		// After the revert, retrieve fetches the document again so the editor shows the reverted
		// content.
		xhiveFileManager.revertDocumentToVersion(rd.getDocumentName(), cmsLibrary + rd.getDocumentPath(), rd.getDocumentVersion());
		return retrieve(request, response, rd);
	}

	protected String getEditView(HttpServletRequest request) {
		return "staticcms/view-and-edit";
	}

	
	protected View getRedirectView(HttpServletRequest request) {
		String returnView = request.getParameter("redirect-view");
		// A missing or blank redirect-view parameter throws IllegalArgumentException instead of
		// building a redirect to nowhere.
		if (StringUtils.isBlank(returnView)) {
			throw new IllegalArgumentException("No return view specified ('redirect-view' parameter)");
		}
		return new RedirectView(returnView);
	}

	@Autowired
	public void setXhiveXhtmlManager(XhiveXhtmlManager xhiveXhtmlManager) {
		this.xhiveXhtmlManager = xhiveXhtmlManager;
	}

	/**
	 * Not autowired, unlike the two managers; every action prepends this value to the request's
	 * document path.
	 */
	public void setCmsLibrary(String cmsLibrary) {
		this.cmsLibrary = cmsLibrary;
	}

	@Autowired
	public void setXhiveFileManager(XhiveFileManager xhiveFileManager) {
		this.xhiveFileManager = xhiveFileManager;
	}

}
