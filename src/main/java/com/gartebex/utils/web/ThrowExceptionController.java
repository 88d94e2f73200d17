package com.gartebex.utils.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

/** 
 * Used basically to check if your exception handling blocks are working
 */
public class ThrowExceptionController extends AbstractController {

	 /**
	  * Always throws. It throws the class named by "exclass" if that is an Exception subtype,
	  * otherwise a generic test Exception. An unknown name, or a class without a public no-arg
	  * constructor, throws from the lookup or instantiation instead.
	  */
	 protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		String exClassName = request.getParameter("exclass");
		
		if (exClassName != null)
		{
			// load without initializing, so arbitrary classes don't run their static initializers
			Class<?> exClass = Class.forName(exClassName, false, getClass().getClassLoader());
			
			// Non-Exception classes, such as Error subtypes, fall through to the generic
			// exception.
			if (Exception.class.isAssignableFrom(exClass)) 
			{
				throw (Exception) exClass.newInstance();
			}
		}
		
		throw new Exception("TEST EXCEPTION: just testing exception handling");
	}
}
