/*
 * Stand-in for the old ads SDK (see Ad): a request for an ad, and why none came.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
