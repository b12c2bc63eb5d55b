/*
 * Builds a dot-separated JSON Web Token from a JSON payload with a secret held by the instance.
 * The public sign takes the algorithm from Options, defaulting to HS256, and appends three base64
 * segments in order: a header with typ and alg, the payload JSON, and an HMAC computed over the
 * encoded payload segment. The static sign passes only the three HS algorithms to signHmac and
 * throws for any other. Checked failures reach callers as RuntimeException.
 */
package com.fennera.tsu.shared.jwt;

import com.fennera.tsu.shared.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class JWTSigner
{
	private final String secret;

	public JWTSigner(String secret)
	{
		this.secret = secret;
	}

	/**
	 * Any algorithm other than HS256, HS384 or HS512 falls to the default branch and throws, so a
	 * new Algorithm constant also needs a case here.
	 */
	private static byte[] sign(Algorithm algorithm, String msg, String secret) throws Exception
	{
		switch (algorithm)
		{
			case HS256:
			case HS384:
			case HS512:
				return signHmac(algorithm, msg, secret);
			default:
				throw new Exception("Unsupported signing method");
		}
	}

	private static byte[] signHmac(Algorithm algorithm, String msg, String secret) throws Exception
	{
		// The algorithm's getValue() string is the JCA name for both the Mac and the key. Secret
		// and message bytes use the platform default charset, while the header and payload are
		// encoded as UTF-8.
		Mac mac = Mac.getInstance(algorithm.getValue());
		mac.init(new SecretKeySpec(secret.getBytes(), algorithm.getValue()));
		return mac.doFinal(msg.getBytes());
	}

	public String sign(JSONObject json, Options options)
	{
		Algorithm algorithm = Algorithm.HS256;
		// A null options object, or a null algorithm inside it, keeps HS256.
		if (options != null && options.algorithm != null)
			algorithm = options.algorithm;

		List<String> segments = new ArrayList<String>();
		try
		{
			segments.add(encodedHeader(algorithm));
			
			String content = encodedPayload(json, options);
			segments.add(content);
			// The signature input is the already base64-encoded payload string, so this step must
			// come after encodedPayload.
			String result = encodedSignature(content, algorithm);
			segments.add(result);
			
			try
            {
                byte[] hmac = signHmac (algorithm, content, secret);
                StringBuilder sb = new StringBuilder();
                for (byte b : hmac) {
                	sb.append(String.format("%02X",b));
                }
                
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }

		}
		catch (Exception e)
		{
			// Runtime exceptions pass through unchanged. Checked ones, such as an unknown Mac
			// algorithm, are wrapped so that callers need not declare them.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
		
		return join(segments, ".");
	}

	public String sign(JSONObject jsonObject)
	{
		return sign(jsonObject, null);
	}

	private String encodedHeader(Algorithm algorithm) throws UnsupportedEncodingException
	{
		if (algorithm == null)
			algorithm = Algorithm.HS256;

		JSONObject header = new JSONObject();
		try
		{
			header.put("typ", "JWT");
			// alg holds the enum constant's name, for example HS256 for the default.
			header.put("alg", algorithm.name());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return base64Encode(header.toString().getBytes("UTF-8"));
	}

	private String encodedPayload(JSONObject object, Options options) throws Exception
	{
		return base64Encode(object.toString().getBytes("UTF-8"));
	}

	private String encodedSignature(String signingInput, Algorithm algorithm) throws Exception
	{
		byte[] signature = JWTSigner.sign(algorithm, signingInput, secret);
		return base64Encode(signature);
	}

	private String base64Encode(byte[] bytes)
	{
		return Base64.encodeBytes(bytes);
	}

	/**
	 * count is compared with size, so the separator goes only between items. For example, [a, b,
	 * c] with "." gives a.b.c, a single item is returned alone, and an empty list gives an empty
	 * string.
	 */
	private String join(List<String> input, String on)
	{
		int size = input.size();
		int count = 1;
		StringBuilder joined = new StringBuilder();
		for (String string : input)
		{
			joined.append(string);
			if (count < size)
			{
				joined.append(on);
			}
			count++;
		}

		return joined.toString();
	}

	/**
	 * Chainable settings for sign. Each setter returns this, so several settings can be made in
	 * one expression.
	 */
	public static class Options
	{
		private Algorithm algorithm;
		private Integer expirySeconds;
		private Integer notValidBeforeLeeway;
		private boolean issuedAt;
		private boolean jwtId;

		public Algorithm getAlgorithm()
		{
			return algorithm;
		}

		public Options setAlgorithm(Algorithm algorithm)
		{
			this.algorithm = algorithm;
			return this;
		}

		public Integer getExpirySeconds()
		{
			return expirySeconds;
		}

		public Options setExpirySeconds(Integer expirySeconds)
		{
			this.expirySeconds = expirySeconds;
			return this;
		}

		public Integer getNotValidBeforeLeeway()
		{
			return notValidBeforeLeeway;
		}

		public Options setNotValidBeforeLeeway(Integer notValidBeforeLeeway)
		{
			this.notValidBeforeLeeway = notValidBeforeLeeway;
			return this;
		}

		public boolean isIssuedAt()
		{
			return issuedAt;
		}

		public Options setIssuedAt(boolean issuedAt)
		{
			this.issuedAt = issuedAt;
			return this;
		}

		public boolean isJwtId()
		{
			return jwtId;
		}

		public Options setJwtId(boolean jwtId)
		{
			this.jwtId = jwtId;
			return this;
		}
	}
}
