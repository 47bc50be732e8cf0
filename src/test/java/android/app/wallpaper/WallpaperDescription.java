package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's WallpaperManager shadow names this class, which Android 15
 * (SDK 35, the platform the tests run on) does not have; without it WallpaperManager can't load.
 */
public final class WallpaperDescription {
}
