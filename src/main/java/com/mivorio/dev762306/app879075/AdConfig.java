package com.mivorio.dev762306.app879075;

/** Where on a screen an ad is placed. */
public final class AdConfig
{
    public enum AdPlacement
    {
        CONTENT
    }
}
