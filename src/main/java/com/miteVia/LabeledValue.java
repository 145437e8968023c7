package com.miteVia;

public class LabeledValue {
	public String name;
	public int count;
	public LabeledValue(String name, int count) {
		this.name = name;
		this.count = count;
	}
}
