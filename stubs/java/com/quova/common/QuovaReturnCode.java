// Stand-in for the Quova GeoDirectory client's return codes: an address found in the table or not.
package com.quova.common;

public enum QuovaReturnCode {

	SUCCESS, NOT_FOUND
}
