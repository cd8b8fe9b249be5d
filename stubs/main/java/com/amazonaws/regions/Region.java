package com.amazonaws.regions;

/**
 * Stand-in for the AWS SDK v1 Region: names the folder the local S3 stand-in stores under.
 */
public class Region {

	private final String name;

	private Region(String name) {
		this.name = name;
	}

	public static Region getRegion(Regions region) {
		return new Region(region.getName());
	}

	/** For example "cn-north-1". */
	public String getName() {
		return name;
	}
}
