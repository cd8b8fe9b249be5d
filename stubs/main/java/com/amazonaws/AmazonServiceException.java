package com.amazonaws;

/**
 * Stand-in for the AWS SDK v1 AmazonServiceException: the service turned the request down. The
 * local S3 stand-in never does; the app only catches it.
 */
public class AmazonServiceException extends AmazonClientException {

	private static final long serialVersionUID = 1L;

	public AmazonServiceException(String message) {
		super(message);
	}
}
