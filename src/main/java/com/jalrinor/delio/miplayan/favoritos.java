/*
 * The same list screen as Lista, but over global's favoritos, refilled on each onResume.
 */
package com.jalrinor.delio.miplayan;

import java.util.ArrayList;

/**
 * The favourite beaches by name, as they are when the screen is shown; a tap opens its detail.
 */
public class favoritos extends Lista {

	@Override
	protected ArrayList<playa> playas() {
		return global.getInstance().favoritos;
	}
}
