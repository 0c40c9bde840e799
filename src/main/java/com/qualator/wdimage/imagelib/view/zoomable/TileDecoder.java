/*
 * Loads one image's encoded bytes through Fresco, opens a BitmapRegionDecoder on them, and decodes
 * tiles into an LRU cache weighed in bitmap bytes. load, detach, attach and release are
 * synchronized and replace or drop the current source and decoder. Each background result compares
 * its own source or decoder with the current one and is discarded if superseded. Callers read a
 * tile by key with getTile, request it when absent, and look again on onTileDecoded.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.util.LruCache;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Decodes square tiles of the full image on a background thread. A tile of level L covers
 * tileSize << L image pixels and is decoded with sample size 1 << L, so every tile bitmap is about
 * tileSize pixels wide. Sizes, tiles and keys are in the displayed orientation (EXIF rotation
 * applied); tile bitmaps keep the file's orientation and getRotation tells how to turn them.
 */
public abstract class TileDecoder {

    /**
     * One thread shared by all instances, so loads and tile decodes from every view run one at a
     * time, in order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * The low 5 bits of a key hold the level (0 to 31); the remaining bits hold the tile index.
     */
    private static final int LEVEL_BITS = 5;

    private final int tileSize;
    private final LruCache<Integer, Bitmap> cache;
    /**
     * Keys queued or decoding, so repeated requests for the same tile don't queue it twice.
     */
    private final Set<Integer> pending = Collections.synchronizedSet(new HashSet<Integer>());
    private volatile BitmapRegionDecoder decoder;
    private volatile int width;
    private volatile int height;
    private volatile int rotation;
    private Uri uri;
    private DataSource<CloseableReference<PooledByteBuffer>> dataSource;
    private boolean detached;

    /**
     * @param cacheBudget bytes of tile bitmaps kept
     */
    public TileDecoder(int tileSizePx, int cacheBudget) {
        tileSize = tileSizePx;
        cache = new LruCache<Integer, Bitmap>(cacheBudget) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Called on a background thread when the image or a tile is ready to draw. */
    protected abstract void onTileDecoded();

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isUnavailable() {
        return decoder == null;
    }

    public synchronized void load(Uri uri) {
        // Drops the previous source, decoder and tiles first; the new source is recorded so late
        // results from the old one can be told apart.
        release();
        this.uri = uri;
        final DataSource<CloseableReference<PooledByteBuffer>> source = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequest.fromUri(uri), null);
        dataSource = source;
        source.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
                CloseableReference<PooledByteBuffer> ref = ds.getResult();
                // Intermediate results are closed and ignored; only the final result is decoded.
                if (!ds.isFinished() || ref == null) {
                    CloseableReference.closeSafely(ref);
                    return;
                }
                EncodedImage image = new EncodedImage(ref);
                try {
                    image.parseMetaData();
                    BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(image.getInputStream(), false);
                    synchronized (TileDecoder.this) {
                        // A later load or release has replaced dataSource since this decode began,
                        // so this decoder is stale and is freed.
                        if (dataSource != source) {
                            regionDecoder.recycle();
                            return;
                        }
                        // A negative rotation counts as 0. At 90 or 270 the displayed width is the
                        // file's height: a 3000×2000 file rotated 90 reports 2000×3000.
                        rotation = Math.max(0, image.getRotationAngle());
                        boolean turned = rotation == 90 || rotation == 270;
                        width = turned ? regionDecoder.getHeight() : regionDecoder.getWidth();
                        height = turned ? regionDecoder.getWidth() : regionDecoder.getHeight();
                        decoder = regionDecoder;
                    }
                    onTileDecoded();
                } catch (Exception e) {
                    // not decodable by region (e.g. a format the platform lacks): stays unavailable
                } finally {
                    image.close();
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
            }
        }, EXECUTOR);
    }

    public int getTileSize(int level) {
        return tileSize << level;
    }

    public int getTileKey(int level, int index) {
        // Level 2, index 7 gives (7 << 5) | 2 = 226.
        return (index << LEVEL_BITS) | level;
    }

    public Bitmap getTile(int key) {
        return cache.get(key);
    }

    public void requestTile(final int key) {
        final BitmapRegionDecoder current = decoder;
        // Nothing is queued before a decoder exists, or while the same key is already pending.
        if (current == null || !pending.add(key)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap tile = decodeTile(current, key);
                    boolean fresh;
                    synchronized (TileDecoder.this) {
                        // The tile is cached only if its decoder is still current; otherwise a
                        // release or reload in between would leave an old image's tile in the
                        // cache.
                        fresh = tile != null && current == decoder;
                        if (fresh) {
                            cache.put(key, tile);
                        }
                    }
                    if (fresh) {
                        onTileDecoded();
                    }
                } catch (RuntimeException e) {
                    // decoder recycled meanwhile
                } finally {
                    // Removed even on failure or a null tile, so the key can be requested again.
                    pending.remove(key);
                }
            }
        });
    }

    private Bitmap decodeTile(BitmapRegionDecoder current, int key) {
        int level = key & ((1 << LEVEL_BITS) - 1);
        int index = key >>> LEVEL_BITS;
        int size = getTileSize(level);
        // Columns count partial tiles: width 1000 with size 512 gives 2 columns, so index 3 maps
        // to x 512, y 512.
        int columns = (width + size - 1) / size;
        int x = index % columns * size;
        int y = index / columns * size;
        int r = Math.min(width, x + size);
        int b = Math.min(height, y + size);
        if (x >= r || y >= b) {
            return null;
        }
        int w = current.getWidth();
        int h = current.getHeight();
        Rect source;
        switch (rotation) {
            case 90:
                // Maps the displayed rect back to file pixels: at 90, displayed y runs along file
                // x, and displayed x runs up file y from the bottom edge.
                source = new Rect(y, h - r, b, h - x);
                break;
            case 180:
                source = new Rect(w - r, h - b, w - x, h - y);
                break;
            case 270:
                source = new Rect(w - b, x, w - y, r);
                break;
            default:
                source = new Rect(x, y, r, b);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1 << level;
        return current.decodeRegion(source, options);
    }

    /** Frees the decoder and tiles while the view is off the window; attach loads again. */
    public synchronized void detach() {
        detached = true;
        release();
    }

    public synchronized void attach() {
        // Reloads the stored uri only after a detach; attaching without a prior detach does
        // nothing.
        if (detached && uri != null) {
            load(uri);
        }
        detached = false;
    }

    private void release() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        BitmapRegionDecoder old = decoder;
        decoder = null;
        // A null decoder and zero sizes mark the image unavailable until a new load finishes.
        width = height = rotation = 0;
        cache.evictAll();
        // Recycled only after the field is cleared, so new requestTile calls no longer pick it up;
        // a decode already running on it ends in the RuntimeException handler.
        if (old != null) {
            old.recycle();
        }
    }
}
