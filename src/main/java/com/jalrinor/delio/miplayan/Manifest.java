/*
 * Defines the app's maps-receive permission name as a constant.
 */
package com.jalrinor.delio.miplayan;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.jalrinor.delio.miplayan.permission.MAPS_RECEIVE";
	}
}
