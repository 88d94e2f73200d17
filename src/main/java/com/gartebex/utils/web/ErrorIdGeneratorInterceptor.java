package com.gartebex.utils.web;

import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * The purpose of this Http interceptor class is to generate an error reference number.
 * The error reference number can then be recorded by the various error pages and outputted
 * to the log.
 */
public class ErrorIdGeneratorInterceptor  extends HandlerInterceptorAdapter
{
	private AtomicLong errorRef = new AtomicLong(0);

	private long serverStartTime;
	
	
	public ErrorIdGeneratorInterceptor()
	{
		super();
		this.serverStartTime = System.currentTimeMillis();
	}	
	
	
	/**
	 * Runs for every request, not only failing ones, and always returns true so handling
	 * continues.
	 */
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception
	{	
		StringBuilder eId = new StringBuilder();
		// The counter restarts at 0 with each instance, so the start time keeps ids distinct
		// across restarts. For example, the third request after a start at 1000 ms gets "1000_3".
		eId.append(serverStartTime).append("_");
		eId.append(errorRef.incrementAndGet());

		request.setAttribute("errorReferenceNo", eId.toString());
		
		// include some debugging info
		request.setAttribute("requestUri", request.getRequestURI());
		request.setAttribute("referer", request.getHeader("Referer"));
		request.setAttribute("queryString", request.getQueryString());
		request.setAttribute("user-agent", request.getHeader("User-Agent"));
		request.setAttribute("x-bmj-original-req-ip", request.getHeader("X-BMJ-Original-Req-IP"));
	
		return true;
	}

}
