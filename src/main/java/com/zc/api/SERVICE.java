package com.zc.api;

/**
 * Tags which service a request is for.
 */
public enum SERVICE {
	BAAS
}
