package com.amazonaws.auth;

/**
 * Stand-in for the AWS SDK v1 AWSCredentials. The local S3 stand-in signs nothing, so it has no
 * members.
 */
public interface AWSCredentials {
}
