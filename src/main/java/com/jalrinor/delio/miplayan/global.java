/*
 * Keeps one shared instance, created on the first getInstance call, whose public playa lists and
 * count any caller can read and change.
 */
package com.jalrinor.delio.miplayan;

import java.util.ArrayList;

public class global {

	public ArrayList<playa>playas = new ArrayList<playa>();
	public ArrayList<playa>favoritos = new ArrayList<playa>();
    public int numeroplayas;
	
	private static global glob;
	
	private global(){
	}
	public static global getInstance(){
		if(glob==null){
			glob = new global();
		}
		return glob;
	}
}
