/*
 * Holds a set of weather strings: description, temperature, icon code, and start and end day. Each
 * is stored and returned as given, with no parsing or checks. toString returns only the
 * description, so it is null until setTiempo is called.
 */
package com.jalrinor.delio.miplayan;

public class Meteo {
	private String tiempo;
	
	private String temperatura;
    private String icono;
    
    private String fromDay;
    private String toDay;
    
	public String getTiempo() {
		return tiempo;
	}
	public void setTiempo(String valor) {
		tiempo = valor;
	}
	public String getTemperatura() {
		return temperatura;
	}
	public void setTemperatura(String valor) {
		temperatura = valor;
	}
	public String getIcono() {
		return icono;
	}
	public void setIcono(String valor) {
		icono = valor;
	}
	public String getFromDay() {
		return fromDay;
	}
	public void setFromDay(String valor) {
		fromDay = valor;
	}
	public String getToDay() {
		return toDay;
	}
	public void setToDay(String valor) {
		toDay = valor;
	}
	 
    @Override
    public String toString(){
        return this.tiempo;
    }
}
