// Stand-in for the Picasso image library (the modified copy made createKey(URI) public): a cache key
// for a URI that is safe as a file name.
package com.squareup.picasso;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {

	private Utils() {
	}

	/** The hex MD5 of the URI without its fragment (the fragment only carries cache settings). */
	public static String createKey(URI uri) {
		String s = uri.toString();
		int hash = s.indexOf('#');
		if (hash >= 0) {
			s = s.substring(0, hash);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				key.append(String.format("%02x", b & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
