/*
 * Turns map tile requests into PNG bytes loaded through the Universal Image Loader, which caches
 * each image in memory and on disk. A subclass supplies the URL for each tile coordinate. getTile
 * loads the bitmap synchronously, re-encodes it and wraps it in a Tile, or returns NO_TILE when
 * loading fails. The constructor sets up the shared loader and freezes the display options, and
 * createTileOverlayOptions attaches the provider to a map overlay.
 */
package si.quatelor.naturequest;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public abstract class CachingUrlTileProvider implements TileProvider {

    private final DisplayImageOptions mOptions;
    private final int mTileWidth;
    private final int mTileHeight;

    public abstract String getTileUrl(int x, int y, int zoom);

    public CachingUrlTileProvider(Context context, int width, int height) {
        mTileWidth = width;
        mTileHeight = height;
        // Only the first provider configures the global loader; later ones reuse that
        // configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .build();
            ImageLoader.getInstance().init(config);
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        // Runs before build so an override's changes reach mOptions; it runs inside the
        // constructor, before any subclass fields are set.
        setDisplayImageOptions(builder);

        mOptions = builder.build();
    }

    protected void setDisplayImageOptions(DisplayImageOptions.Builder options) {
        // Put custom code here
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        byte[] image = getTileImage(x, y, zoom);
        // Tiles are half the given size, e.g. 512 x 512 gives 256 x 256.
        return (image == null) ? NO_TILE : new Tile(mTileWidth / 2, mTileHeight / 2, image);
    }

    private byte[] getTileImage(int x, int y, int zoom) {

        // Blocks the calling thread until the load finishes and returns null when it fails.
        Bitmap b = ImageLoader.getInstance().loadImageSync(getTileUrl(x, y, zoom), mOptions);
        if (b == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public TileOverlayOptions createTileOverlayOptions() {
        TileOverlayOptions options = new TileOverlayOptions().tileProvider(this);

        // turn off tile fade-in where the method is available
        try {
            // If the lookup or call throws, the catch swallows it and fade-in keeps its default.
            Class<?> clazz = Class.forName("com.google.android.gms.maps.model.TileOverlayOptions");
            Method setFadeIn = clazz.getMethod("fadeIn", boolean.class);
            setFadeIn.invoke(options, false);
        } catch (Exception e) {
        }
        return options;
    }
}
