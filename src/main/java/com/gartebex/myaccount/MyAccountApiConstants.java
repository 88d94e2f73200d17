/*
 * Holds the form parameter names, the three action values and the registration page path that
 * MyAccountApi posts to. The action value chosen decides which check the remote page performs.
 */
package com.gartebex.myaccount;

public abstract class MyAccountApiConstants {

  public static final String ACTION = "_action";
  public static final String REGISTER_ACTION = "_register";
  public static final String IS_REGISTERED_ACTION = "_isRegistered";
  public static final String REQUIRED_FIELDS_ACTION = "_requiredFields";
  public static final String REMOTE_REGISTRATION = "/myaccount/remote-registration.html";
  public static final String ICS_SESSION_ID = "icsSessionId";
  public static final String REG_SERVICE_PARAM = "regService";

}
