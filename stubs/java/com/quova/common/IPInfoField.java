// Stand-in for the Quova GeoDirectory client's answer fields, in the order of the IP-range table's columns after start and end.
package com.quova.common;

public enum IPInfoField {

	COUNTRY, STATE, REGION, IP_ROUTING_TYPE
}
