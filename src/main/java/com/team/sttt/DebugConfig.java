/*
 * Holds one compile-time constant, DEBUG, set to false.
 */
package com.team.sttt;

public final class DebugConfig {

	public static final boolean DEBUG = false;
}
