package com.mivorio.dev762306.app879075;

/** Told when the photo at a position of the index is tapped. */
public interface PhotoClickListener
{
    void openPhoto(int position);
}
