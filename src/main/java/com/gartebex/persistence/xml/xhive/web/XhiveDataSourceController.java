/*
 * Serves an admin page for the failover X-Hive data sources. A request may carry a switchTo index,
 * which selects that source, clears the session pool and records a message. Unless that switch ran
 * out of sources, current X-Hive statistics are fetched; a failure there is logged and flagged in
 * the model. The model also gets the index in use, the source list and the session pool itself.
 */
package com.gartebex.persistence.xml.xhive.web;

import com.gartebex.persistence.failover.FailoverDataSourceListExhaustedException;
import com.gartebex.persistence.failover.FailoverDataSourceProvider;
import com.gartebex.persistence.xml.xhive.BasicXhiveDataSource;
import com.gartebex.persistence.xml.xhive.XhiveDataSource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class XhiveDataSourceController extends AbstractController {

    private final Logger logger = Logger.getLogger(XhiveDataSourceController.class);

    private XhiveDataSource xhiveDataSource;
    private FailoverDataSourceProvider<BasicXhiveDataSource> dataSourceProvider;
    private ObjectPool xhiveSessionPool;
    
    /**
     * Default view name, replaceable through setViewName.
     */
    private String viewName = "admin/xhive-data-source";
    
    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request,
        HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView(viewName);

        // Set only when the switch fails, so the statistics lookup, which would hit the same
        // exhausted list, is skipped.
        boolean exhausted = false;

        // TODO Require some sort of authentication and/or confirmation step
        // before calling the next method.
        
        if (request.getParameter("switchTo") != null) {
            try {
                // A non-numeric switchTo makes parseInt throw NumberFormatException, which is not
                // caught here and leaves the handler.
                int dataSourceIndex = Integer.parseInt(request.getParameter("switchTo"));
                dataSourceProvider.setDataSourceInUse(dataSourceIndex);
                
                // Drops the pool's idle sessions, so later borrows open sessions against the newly
                // selected source.
                xhiveSessionPool.clear();
                
                // The index is shown one-based: switching to index 0 reports "Data source switched
                // to 1".
                mav.addObject("message", "Data source switched to " + (dataSourceProvider.getDataSourceInUse() + 1));
            } catch (FailoverDataSourceListExhaustedException e) {
                exhausted = true;
                mav.addObject("message", "DATA SOURCE SWITCH FAILED - LIST EXHAUSTED!");
            }
        }

        if (!exhausted) {

            try {
                // Fetching statistics can fail with list exhaustion; that is logged and flagged in
                // the model, not rethrown.
                mav.addObject("xhiveStatistics", xhiveDataSource.getStatistics());
            } catch (FailoverDataSourceListExhaustedException e) {
                logger.warn("Error in xhive admin page generation", e);
                mav.addObject("dataSourcesExhausted", true);
                mav.addObject("dataSourceInUse", dataSourceProvider.getNumberOfDataSources());
            }
        }

        mav.addObject("dataSourceInUse", dataSourceProvider.getDataSourceInUse());
        mav.addObject("dataSourceList", dataSourceProvider.getDataSourceList());
        mav.addObject("xhiveSessionPool", xhiveSessionPool);
        
        return mav;
    }

    /**
     * @param xhiveDataSource the xhiveDataSource to set
     */
    public void setXhiveDataSource(XhiveDataSource xhiveDataSource) {
        this.xhiveDataSource = xhiveDataSource;
    }

    /**
     * @param dataSourceProvider the dataSourceProvider to set
     */
    public void setDataSourceProvider(FailoverDataSourceProvider<BasicXhiveDataSource> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    public void setXhiveSessionPool(ObjectPool xhiveSessionPool) {
    	this.xhiveSessionPool = xhiveSessionPool;
    }
    
    /**
     * @param viewName the viewName to set
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

}
