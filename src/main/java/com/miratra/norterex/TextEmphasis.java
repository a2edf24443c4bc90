package com.miratra.norterex;

/**
 * How a part of a text stands out.
 */
public enum TextEmphasis {
	error, warning, secondary
}
