package com.zalbevo.smartlock.beans;

/**
 * A row of mci.db: a city, or at community level a community, with its index letter.
 */
public class City {
	private String city;
	private String letter;
	/**
	 * The underscore stays in the getter and setter, so bean-style tools see the property as
	 * city_id.
	 */
	private int city_id;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
}
