/*
 * Bundles four jobs, and the constructor picks which one an instance does. The jobs are a
 * timestamp-ordered sample queue that drains into a DataSink, a location lookup answered over a
 * platform channel plus a cache of static map tile PNGs, background tinting for a ViewHost, and a
 * pair of looper executors that pass a changed integer setting to a player engine. Every method
 * casts owner, resource, pending, latest and state to the types its own constructor stored, so a
 * method works only on an instance built by the matching constructor.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;

import top.normetix.client.MainActivity;

public final class MapTileController {
    /**
     * Cap on how many timestamp groups the sample queue holds: -1 means unbounded, and 0 makes
     * enqueue hand every sample straight to the sink.
     */
    public int limit;
    public final Object owner;
    public final Object resource;
    public Object pending;
    public Object latest;
    public Object state;
    /**
     * Location setup: the permission reply waiting for request 22898, or null.
     */
    public Object pendingPermissionResult;
    /**
     * Location setup: tile writes so far; every 32nd write trims the cache.
     */
    public int writeCount;

    /**
     * Sample-queue setup: resource pools free ByteBuffer2s, state pools free BufferNodes, and
     * pending holds the live nodes, whose head is the first one trimTo drains.
     */
    public MapTileController(final DataSink mediaChunk) {
        this.owner = mediaChunk;
        this.resource = new ArrayDeque<ParsableByteArray>();
        this.state = new ArrayDeque<BufferNode>();
        this.pending = new PriorityQueue<BufferNode>();
        this.limit = -1;
    }

    /**
     * Location setup: state is a main-thread Handler used for the request timeout, latest is the
     * tile cache directory, and calls arriving on the "top.normetix/location" channel go to a
     * TaggedHandler bound to this instance.
     */
    public MapTileController(final MainActivity context, final BinaryMessenger messenger) {
        this.owner = context;
        this.resource = new ChannelWrapper(messenger, "top.normetix/location");
        this.state = new Handler(Looper.getMainLooper());
        this.latest = new File(context.getCacheDir(), "static_map_tiles");
        ((ChannelWrapper) this.resource).setMessageHandler(new TaggedHandler(0, this));
    }

    /**
     * Tinting setup: resource is the process-wide TintManager, created under the class lock on
     * first use so that concurrent constructors share one instance.
     */
    public MapTileController(final View viewHost) {
        this.limit = -1;
        this.owner = viewHost;
        final PorterDuff.Mode mode = TintManager.DEFAULT_MODE;
        final TintManager manager;
        synchronized (TintManager.class) {
            if (TintManager.instance == null) {
                TintManager.initialize();
            }
            manager = TintManager.instance;
        }
        this.resource = manager;
    }

    /**
     * Executor setup: owner and resource run work on the two given loopers, and pending and latest
     * both start at the initial value that setZoomLevel later compares against.
     */
    public MapTileController(final Object initial, final Looper looper, final Looper looper2, final PlayerEngineHolder controller) {
        this.owner = new HandlerExecutor(new Handler(looper, (Handler.Callback)null));
        this.resource = new HandlerExecutor(new Handler(looper2, (Handler.Callback)null));
        this.pending = initial;
        this.latest = initial;
        this.state = controller;
    }

    /**
     * Answers a location request once: the done flag makes every later call, whether from another
     * provider or a timeout, return at once. The pending listener is removed first, and any
     * failure while removing it is ignored. A non-null fix becomes {lat, lng, accuracy}, with
     * accuracy 0.0 when the fix has none; a null fix replies null.
     */
    public static final void deliverLocation(final DoneFlag locationRequestState, final ListenerHolder listenerHolder, final ReplyCallback callback, final LocationManager locationManager, final Location result) {
        if (locationRequestState.done) {
            return;
        }
        locationRequestState.done = true;
        final LocationListener listener = (LocationListener) listenerHolder.listener;
        if (listener != null) {
            try {
                locationManager.removeUpdates(listener);
            }
            catch (final Throwable t) {}
        }
        final Map map;
        if (result != null) {
            final Double latitude = result.getLatitude();
            final KeyValuePair latPair = new KeyValuePair("lat", latitude);
            final Double longitude = result.getLongitude();
            final KeyValuePair lngPair = new KeyValuePair("lng", longitude);
            final double accuracy;
            if (result.hasAccuracy()) {
                accuracy = result.getAccuracy();
            }
            else {
                accuracy = 0.0;
            }
            final KeyValuePair[] pairs = new KeyValuePair[3];
            pairs[0] = latPair;
            pairs[1] = lngPair;
            final Double accuracyValue = accuracy;
            pairs[2] = new KeyValuePair("accuracy", accuracyValue);
            map = MapBuilder.mapOf(pairs);
        }
        else {
            map = null;
        }
        callback.reply(map);
    }

    /**
     * Tries the enabled providers in list order, starting at index n, and stores each listener in
     * the holder so deliverLocation can unregister it. If a provider's request throws, the method
     * moves on to the next index. Example: with [network, gps], a throw at n=0 tries gps; a throw
     * there gives n=2, which is past the end, so the reply is null.
     */
    public static final void requestFromProviders(final int n, final MapTileController mapTileController, final ReplyCallback callback, final DoneFlag locationRequestState, final ListenerHolder listenerHolder, final LocationManager locationManager, final ArrayList<String> list) {
        if (locationRequestState.done) {
            return;
        }
        if (n >= list.size()) {
            deliverLocation(locationRequestState, listenerHolder, callback, locationManager, null);
            return;
        }
        final SingleUpdateListener updateListener = new SingleUpdateListener(n, mapTileController, callback, locationRequestState, listenerHolder, locationManager, list);
        listenerHolder.listener = updateListener;
        try {
            locationManager.requestSingleUpdate((String)list.get(n), (LocationListener)updateListener, Looper.getMainLooper());
        }
        catch (final Exception ex) {
            requestFromProviders(n + 1, mapTileController, callback, locationRequestState, listenerHolder, locationManager, list);
        }
    }

    /**
     * Queues a copy of sample t under timestamp l, grouping samples that share a timestamp, and
     * drains the queue to the sink once it exceeds limit. The sentinel timestamp, and a limit of
     * 0, bypass the queue.
     */
    public void enqueue(long l, final ParsableByteArray t) {
        final ArrayDeque arrayDeque = (ArrayDeque)this.state;
        final PriorityQueue priorityQueue = (PriorityQueue)this.pending;
        if (l != C.TIME_UNSET) {
            final int n = this.limit;
            if (n != 0) {
                // When the queue is full, a sample older than the head goes straight to the sink.
                // Example: with limit 2 and queued times 100 and 200, l=50 is consumed at once
                // rather than queued.
                if (n != -1 && priorityQueue.size() >= this.limit) {
                    final BufferNode bufferNode = (BufferNode)priorityQueue.peek();
                    if (l < bufferNode.timeUs) {
                        ((DataSink)this.owner).consume(l, t);
                        return;
                    }
                }
                final ArrayDeque freeBuffers = (ArrayDeque)this.resource;
                ParsableByteArray t2;
                if (freeBuffers.isEmpty()) {
                    t2 = new ParsableByteArray();
                }
                else {
                    t2 = (ParsableByteArray)freeBuffers.pop();
                }
                // Copies t's remaining bytes into a pooled buffer, so the queued data no longer
                // refers to t's array.
                t2.reset(t.bytesLeft());
                System.arraycopy(t.getData(), t.getPosition(), t2.getData(), 0, t2.bytesLeft());
                final BufferNode bufferNode2 = (BufferNode)this.latest;
                // Consecutive samples with the same timestamp are appended to the node created
                // last instead of creating a new node.
                if (bufferNode2 != null && l == bufferNode2.timeUs) {
                    bufferNode2.items.add(t2);
                    return;
                }
                BufferNode bufferNode3;
                if (arrayDeque.isEmpty()) {
                    bufferNode3 = new BufferNode();
                }
                else {
                    bufferNode3 = (BufferNode)arrayDeque.pop();
                }
                final ArrayList items = bufferNode3.items;
                // A node popped from the pool must already be empty; trimTo clears each node
                // before returning it to the pool.
                Checks.checkArgument(l != C.TIME_UNSET);
                Checks.checkState(items.isEmpty());
                bufferNode3.timeUs = l;
                items.add(t2);
                priorityQueue.add(bufferNode3);
                this.latest = bufferNode3;
                final int n2 = this.limit;
                // Adding a node can push the count past limit, so the queue is trimmed right away.
                if (n2 != -1) {
                    this.trimTo(n2);
                }
                return;
            }
        }
        ((DataSink)this.owner).consume(l, t);
    }

    /**
     * Drops the command when the target looper's thread has ended, instead of posting to a dead
     * thread.
     */
    public void post(final Runnable command) {
        final HandlerExecutor executor = (HandlerExecutor)this.owner;
        if (!executor.handler.getLooper().getThread().isAlive()) {
            return;
        }
        executor.execute(command);
    }

    /**
     * Replies with a location map or null. It replies null when neither coarse nor fine location
     * is granted (checkSelfPermission returns 0 only when granted) or when there is no
     * LocationManager.
     */
    public void requestLocation(final long n, final ReplyCallback callback) {
        final Context c = (MainActivity)this.owner;
        if (ContextCompat.checkSelfPermission(c, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(c, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                callback.reply(null);
                return;
            }
        }
        final LocationManager locationManager = c.getSystemService(LocationManager.class);
        if (locationManager == null) {
            callback.reply(null);
            return;
        }
        final Iterable providers = CollectionsKt.listOf(new String[]{"network", "gps"});
        final ArrayList<String> list = new ArrayList<String>();
        // Keeps only enabled providers, checking network before gps; a provider whose check throws
        // counts as disabled. An empty list makes requestFromProviders reply null at once.
        for (final Object item : providers) {
            final String next = (String)item;
            Object value;
            try {
                value = locationManager.isProviderEnabled(next);
            }
            catch (final Throwable t) {
                value = new ErrorWrapper(t);
            }
            final Object o2 = Boolean.FALSE;
            if (value instanceof ErrorWrapper) {
                value = o2;
            }
            if (!(Boolean)value) {
                continue;
            }
            list.add(next);
        }
        final DoneFlag locationRequestState = new DoneFlag();
        final ListenerHolder listenerHolder = new ListenerHolder();
        ((Handler)this.state).postDelayed(new TaskRunnable2(locationRequestState, listenerHolder, callback, this, locationManager), n);
        requestFromProviders(0, this, callback, locationRequestState, listenerHolder, locationManager, list);
    }

    /**
     * A non-null list is stored in a reused TintInfo in state, and null removes that tint. The
     * background is then re-tinted right away.
     */
    public void setBackgroundTint(final ColorStateList tintList) {
        if (tintList != null) {
            TintInfo tintInfo;
            if ((tintInfo = (TintInfo)this.state) == null) {
                tintInfo = new TintInfo();
                this.state = tintInfo;
            }
            tintInfo.tintList = tintList;
            tintInfo.hasTintList = true;
        }
        else {
            this.state = null;
        }
        this.updateBackground();
    }

    /**
     * A negative size fails the state check; otherwise the queue is drained down to the new size
     * at once.
     */
    public void setMaxSize(final int maxSize) {
        Checks.checkState(maxSize >= 0);
        this.limit = maxSize;
        this.trimTo(maxSize);
    }

    /**
     * Accepts only names made of digit groups of 1–2, 1–7 and 1–7 digits joined by underscores,
     * such as "12_2048_1361", which maps to "12_2048_1361.png" in the cache directory. Because the
     * whole name must match, it cannot contain path separators. Any other name goes to
     * Checks.requireFailed, which throws.
     */
    public File tileFile(final String s) {
        final Pattern compile = Pattern.compile("[0-9]{1,2}_[0-9]{1,7}_[0-9]{1,7}");
        if (compile.matcher(s).matches()) {
            return new File((File)this.latest, s.concat(".png"));
        }
        Checks.requireFailed("Failed requirement.");
        return null;
    }

    /**
     * Always stores the new value, but notifies the engine only when it differs from the previous
     * one: message 40 carrying the int goes to the internal player handler, then listener event 21
     * is sent. The previous value must be non-null, which the constructor's initial value
     * provides.
     */
    public void setZoomLevel(final Object n) {
        final Object previous = this.pending;
        this.pending = n;
        if (!previous.equals(n)) {
            final PlayerEngine engine = ((PlayerEngineHolder)this.state).engine;
            final int intValue = (Integer)n;
            engine.verifyThread();
            engine.internalPlayer.handler.obtainMessage(40, intValue, 0).sendToTarget();
            engine.listeners.sendEvent(21, new IntValueRunnable(intValue, 2));
        }
    }

    public void trimCache() {
        try {
            // listFiles returns null when the directory is missing or unreadable, so there is
            // nothing to trim.
            final File[] elements = ((File)this.latest).listFiles();
            if (elements == null) {
                return;
            }
            final ArrayList<File> list = new ArrayList<File>();
            for (int length = elements.length, i = 0; i < length; ++i) {
                final File e = elements[i];
                if (e.isFile()) {
                    list.add(e);
                }
            }
            // Files are sorted with FileAgeComparator(6), and each file that sorts earlier gets
            // first claim on the size budget.
            final Iterator<File> iterator = CollectionsKt.sortedWith(list, new FileAgeComparator(6)).iterator();
            // files past a running total of 16 MiB are deleted
            long n = 0L;
            while (iterator.hasNext()) {
                final File file;
                n += (file = iterator.next()).length();
                // The total only grows, so once the budget is crossed, every later file is deleted
                // too. Example: sizes of 10, 5 and 3 MiB give totals of 10, 15 and 18 MiB, so only
                // the 3 MiB file goes.
                if (n > 16777216L) {
                    file.delete();
                }
            }
        }
        catch (final Throwable t) {}
    }

    /**
     * Removes head nodes until at most n remain. Each node's samples go to the sink in the order
     * they were added, and the buffers and then the node return to their pools.
     */
    public void trimTo(int n) {
        final PriorityQueue c = (PriorityQueue)this.pending;
        while (c.size() > n) {
            final BufferNode bufferNode = (BufferNode)c.poll();
            for (int index = 0; index < bufferNode.items.size(); ++index) {
                ((DataSink)this.owner).consume(bufferNode.timeUs, (ParsableByteArray)bufferNode.items.get(index));
                ((ArrayDeque<Object>)this.resource).push((ParsableByteArray)bufferNode.items.get(index));
            }
            bufferNode.items.clear();
            final BufferNode last = (BufferNode)this.latest;
            // Clearing latest when its node is recycled stops enqueue from appending a new sample
            // to a pooled node.
            if (last != null && last.timeUs == bufferNode.timeUs) {
                this.latest = null;
            }
            ((ArrayDeque<Object>)this.state).push(bufferNode);
        }
    }

    /**
     * Re-tints the view's background when it has one. While state holds a tint, the view's own
     * compat background tint list or mode is read into the reused TintInfo in latest; if either is
     * set, that wins and the method stops. Otherwise the TintInfo in pending is applied if
     * present, and failing that the one in state.
     */
    public void updateBackground() {
        final View viewHost = (View)this.owner;
        final Drawable background = viewHost.getBackground();
        if (background != null) {
            if (this.state != null) {
                Object o;
                if ((o = this.latest) == null) {
                    o = new TintInfo();
                    this.latest = o;
                }
                final TintInfo tintInfo = (TintInfo)o;
                tintInfo.tintList = null;
                tintInfo.hasTintList = false;
                tintInfo.tintMode = null;
                tintInfo.hasTintMode = false;
                final ColorStateList tintList = ViewCompat.getBackgroundTintList(viewHost);
                if (tintList != null) {
                    tintInfo.hasTintList = true;
                    tintInfo.tintList = tintList;
                }
                final PorterDuff.Mode tintMode = ViewCompat.getBackgroundTintMode(viewHost);
                if (tintMode != null) {
                    tintInfo.hasTintMode = true;
                    tintInfo.tintMode = tintMode;
                }
                if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                    final int[] drawableState = viewHost.getDrawableState();
                    final PorterDuff.Mode mode = TintManager.DEFAULT_MODE;
                    DrawableTinting.tintDrawable(background, tintInfo, drawableState);
                    return;
                }
            }
            final TintInfo tintInfo2 = (TintInfo)this.pending;
            if (tintInfo2 != null) {
                final int[] drawableState = viewHost.getDrawableState();
                final PorterDuff.Mode mode = TintManager.DEFAULT_MODE;
                DrawableTinting.tintDrawable(background, tintInfo2, drawableState);
            }
            else {
                final TintInfo tintInfo3 = (TintInfo)this.state;
                if (tintInfo3 != null) {
                    final int[] drawableState = viewHost.getDrawableState();
                    final PorterDuff.Mode mode = TintManager.DEFAULT_MODE;
                    DrawableTinting.tintDrawable(background, tintInfo3, drawableState);
                }
            }
        }
    }
}
