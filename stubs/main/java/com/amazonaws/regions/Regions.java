package com.amazonaws.regions;

/**
 * Stand-in for the AWS SDK v1 Regions: the region the app uses.
 */
public enum Regions {

	CN_NORTH_1("cn-north-1");

	private final String name;

	Regions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
