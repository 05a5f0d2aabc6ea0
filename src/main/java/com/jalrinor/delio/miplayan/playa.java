/*
 * Holds a latitude, longitude, integer identifier and name; toString gives the name, while equals
 * and hashCode use only the identifier, so two objects sharing an identifier match whatever their
 * other fields hold.
 */
package com.jalrinor.delio.miplayan;

public class playa {
	public float longitud;
	public float latitud;
	public int identificador;
	public String nombre;
	
	public playa(){
		
	}

	/**
	 * Latitude comes before longitude in the arguments.
	 */
	public playa(float lat, float lon,int iden, String nomb){
		this.longitud=lon;
		this.latitud=lat;
		this.identificador = iden;
		this.nombre = nomb;
	}
	
	@Override
	public String toString() {
		return this.nombre;
	}
	@Override
	public boolean equals(Object object) {
		boolean isEqual= false;
		
		if (object != null && object instanceof playa){
			if(this.identificador == ((playa) object).identificador){
				isEqual = true;
			} else {
				isEqual = false;
			}
		}
		return isEqual;
	}
	@Override
	public int hashCode() {
		return this.identificador;
	}
}
