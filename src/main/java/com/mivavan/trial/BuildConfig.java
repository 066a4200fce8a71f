package com.mivavan.trial;

public final class BuildConfig {
	public final static boolean DEBUG = false;

}
