package com.brisaro.kurbifinder.util;

public final class Constants
{
	/**
     * The number of tabs
     */
    public static final int TABS_COUNT = 3;
}
