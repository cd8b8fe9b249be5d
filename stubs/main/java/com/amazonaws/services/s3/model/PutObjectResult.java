package com.amazonaws.services.s3.model;

/**
 * Stand-in for the AWS SDK v1 PutObjectResult: the stored object's ETag, the MD5 of its content in
 * lower-case hex.
 */
public class PutObjectResult {

	private String eTag;

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
