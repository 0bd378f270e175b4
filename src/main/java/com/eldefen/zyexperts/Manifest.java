/*
 * Holds a custom permission name as a constant for code references.
 */
package com.eldefen.zyexperts;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.eldefen.zyexperts.permission.JPUSH_MESSAGE";
	}

}
