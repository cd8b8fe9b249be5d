package com.amazonaws;

/**
 * Stand-in for the AWS SDK v1 AmazonClientException: the client could not do the request (here,
 * a missing file or a failed local write).
 */
public class AmazonClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AmazonClientException(String message) {
		super(message);
	}

	public AmazonClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
