package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

/**
 * Stand-in for the AWS SDK v1 AmazonS3 interface: the calls the app makes.
 */
public interface AmazonS3 {

	void setRegion(Region region);

	PutObjectResult putObject(PutObjectRequest request);
}
