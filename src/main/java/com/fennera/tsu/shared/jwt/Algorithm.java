/*
 * Lists the three HMAC SHA-2 signing choices, each carrying the algorithm string a caller passes
 * to Mac.getInstance.
 */
package com.fennera.tsu.shared.jwt;

/**
 * Signing algorithms of a JWT header; the value is the JCA name of the matching Mac.
 */
public enum Algorithm
{
	HS256("HmacSHA256"), HS384("HmacSHA384"), HS512("HmacSHA512");

	private final String value;

	Algorithm(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
