package com.amazonaws.auth;

/**
 * Stand-in for the AWS SDK v1 BasicAWSCredentials: an access key and secret key, both required.
 */
public class BasicAWSCredentials implements AWSCredentials {

	public BasicAWSCredentials(String accessKey, String secretKey) {
		if (accessKey == null) {
			throw new IllegalArgumentException("Access key cannot be null.");
		}
		if (secretKey == null) {
			throw new IllegalArgumentException("Secret key cannot be null.");
		}
	}
}
