/*
 * Callback that runs work on a given X-Hive session, returning a typed result.
 */
package com.gartebex.persistence.xml.xhive.tx;

import com.xhive.core.interfaces.XhiveSessionIf;

public interface XhiveTransactionHandler<T> {

    T handleTransaction(XhiveSessionIf session) throws Exception;    
}
