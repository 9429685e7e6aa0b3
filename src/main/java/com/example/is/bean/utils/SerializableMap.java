/*
 * Wraps a map so it can go into an Intent or a Bundle; serialization works only if the map and
 * every value in it are themselves serializable.
 */
package com.example.is.bean.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 把Map包装成Serializable，以便放入Intent和Bundle
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
