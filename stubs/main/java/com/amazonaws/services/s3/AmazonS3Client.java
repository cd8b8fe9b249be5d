package com.amazonaws.services.s3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

/**
 * Stand-in for the AWS SDK v1 AmazonS3Client, with a local folder in place of S3: putObject copies
 * the file to <root>/<region>/<bucket>/<key>, where root is the system property s3.standin.root or
 * else <java.io.tmpdir>/s3-standin, and answers with the file's MD5 as ETag.
 */
public class AmazonS3Client implements AmazonS3 {

	/** S3's region when none is set. */
	private String regionName = "us-east-1";

	/**
	 * Ignores the credentials, unlike the SDK client, which signs each request with them.
	 */
	public AmazonS3Client(AWSCredentials credentials) {
	}

	public void setRegion(Region region) {
		regionName = region.getName();
	}

	public PutObjectResult putObject(PutObjectRequest request) {
		File source = request.getFile();
		if (source == null || !source.isFile()) {
			throw new AmazonClientException("Unable to read the file to upload: " + source);
		}
		String root = System.getProperty("s3.standin.root",
				new File(System.getProperty("java.io.tmpdir"), "s3-standin").getPath());
		// Bucket and key are used as folder and file names unchecked, unlike the SDK, which
		// rejects a null bucket or key before sending.
		File target = new File(new File(new File(root, regionName), request.getBucketName()), request.getKey());
		File dir = target.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new AmazonClientException("Unable to create the folder " + dir);
		}
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new AmazonClientException("MD5 is not available", e);
		}
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md5.update(buf, 0, n);
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new AmazonClientException("Unable to store " + source + " as " + target, e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		PutObjectResult result = new PutObjectResult();
		result.setETag(hex.toString());
		return result;
	}
}
