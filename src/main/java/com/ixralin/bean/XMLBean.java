/*
 * Serializable key and value string pair, set once in the constructor and read through getters
 * only.
 */
package com.ixralin.bean;

import java.io.Serializable;

public class XMLBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;
	
	public XMLBean(String key, String valse) {
		this.key = key;
		this.value = valse;
	}
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}

	

}
