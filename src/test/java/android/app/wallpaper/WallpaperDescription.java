// Test host only: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its methods, and
// on SDK 35 WallpaperManager cannot load without it. Nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription
{
}
