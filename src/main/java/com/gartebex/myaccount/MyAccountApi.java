/*
 * Each public check posts three form parameters (session id, service name and an action value) to
 * the remote registration page on the configured host, reads the whole response body as text and
 * turns it into a boolean. The three public methods differ only in the action they pass.
 * performMyAccountAPIAction builds the parameters, doUrlConnection sends them through the one
 * shared HttpClient, and readStream joins the body. Failures are logged and rethrown unchanged.
 */
package com.gartebex.myaccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class MyAccountApi {

  private static final Logger LOG = Logger.getLogger( MyAccountApi.class );

  private String urlHost;
  private HttpClient client;

  public MyAccountApi(String urlHost) {
    this.urlHost = urlHost;
    this.client = new HttpClient();
  }

  public boolean registerUser( String icsSessionId, String bmjServiceName ) throws Exception {
    return performMyAccountAPIAction(icsSessionId, bmjServiceName, MyAccountApiConstants.REGISTER_ACTION );
  }
  public boolean isUserRegistered( String icsSessionId, String bmjServiceName ) throws Exception {
    return performMyAccountAPIAction(icsSessionId, bmjServiceName, MyAccountApiConstants.IS_REGISTERED_ACTION );
  }
  public boolean areRequiredFieldsPopulated( String icsSessionId, String bmjServiceName ) throws Exception {
    return performMyAccountAPIAction(icsSessionId, bmjServiceName, MyAccountApiConstants.REQUIRED_FIELDS_ACTION );
  }

  private boolean performMyAccountAPIAction( String icsSessionId, String bmjServiceName, String action ) throws Exception {
    try {
      HashMap<String,String> parameters = new HashMap<String,String>();
      parameters.put( MyAccountApiConstants.ICS_SESSION_ID, icsSessionId );
      parameters.put( MyAccountApiConstants.REG_SERVICE_PARAM, bmjServiceName );
      parameters.put( MyAccountApiConstants.ACTION, action );
      String result = doUrlConnection( parameters );
      // parseBoolean gives true only for the text "true" in any case; any other body, including an
      // empty one, gives false. For example, a body of "TRUE" followed by a newline is read as
      // "TRUE" and gives true, while "yes" gives false.
      return Boolean.parseBoolean( result );
    } catch (Exception e) {
      LOG.error("Error connecting to my-account", e );
      throw e;
    }

  }
  private String doUrlConnection( HashMap<String,String> parameters ) throws Exception {
    PostMethod post = null;
    try {
      // The path is appended directly to urlHost, so urlHost needs no trailing slash.
      post = new PostMethod( urlHost + MyAccountApiConstants.REMOTE_REGISTRATION );
      for( String param : parameters.keySet() ) {
        post.addParameter( param, parameters.get( param ) );
      }

      client.executeMethod( post );
      // The body is fully read before the finally block releases the connection, because the
      // return value is computed first.
      return readStream( post.getResponseBodyAsStream() );
    } catch (Exception e) {
      LOG.error("Error connecting to myaccount ", e);
      throw e;
    } finally {
      if ( post != null ) {
        post.releaseConnection();
      }
    }
  }

  private String readStream( InputStream stream ) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader( stream ));
    String line;
    String content = "";
    // Lines are joined with no separator, so line breaks in the body are dropped.
    while ((line = br.readLine()) != null) {
      content += line;
    }
    return content;
  }

}
