/*
 * Connects a Flutter method channel and event channel to two Media3 players: a music session
 * obtained as a PlayerWrapper, and a voice ExoPlayer that is built lazily and set up for speech.
 * Construction registers the stream handler, a preference listener and a TaggedHandler, then
 * starts creating the session on a main-thread coroutine scope. Each call to publishPlaybackState
 * records the voice queue's uris in MediaPlaybackCache. If a listener is attached and the stored
 * session user equals userId, it then sends one state map per player. When a preference changes
 * and the stored user no longer matches, both players are torn down and userId is reset to 0.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import unnamed.BinaryMessenger
import unnamed.EventStreamChannel as EventChannel
import unnamed.ChannelWrapper as MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import top.normetix.client.MainActivity
import kotlin.math.max

class PlaybackBridge(
    val activity: MainActivity,
    messenger: BinaryMessenger
) : StreamHandler, SharedPreferences.OnSharedPreferenceChangeListener {

    val methodChannel = MethodChannel(messenger, "top.normetix/playback")
    val eventChannel = EventChannel(messenger, "top.normetix/playback_events")
    val prefs: SharedPreferences = activity.getSharedPreferences("normetix_session", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failed child from cancelling the others. Main.immediate runs a
     * launched block without re-dispatch when the caller is already on the main thread.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Creation of the session that is still in flight. Concurrent callers of getOrCreateSession
     * all await this one Deferred, and it is cleared once awaited.
     */
    var sessionDeferred: Deferred<PlayerWrapper>? = null
    /**
     * Once set, getOrCreateSession returns this session without suspending.
     */
    var sessionHolder: PlayerWrapper? = null
    var player: ExoPlayer? = null
    /**
     * True only after pauseSession has actually stopped a session that was playing.
     */
    var pausedByCall = false
    var playbackSpeed = 1f
    var hasError = false
    var eventSink: EventSink? = null
    /**
     * The user the Flutter listener subscribed for. It is 0 when no listener has supplied a
     * numeric user.
     */
    var userId = 0L

    val bridgeHandle = PlaybackBridgeHandle(2, this)

    val playerListener = PlaybackListener(this)

    val mainHandler = Handler(Looper.getMainLooper())

    init {
        MediaPlaybackCache.bridgeHandle = bridgeHandle
        eventChannel.setStreamHandler(this)
        prefs.registerOnSharedPreferenceChangeListener(this)
        methodChannel.setMessageHandler(TaggedHandler(12, this))
        // Session creation starts at construction, so later callers usually find it ready or
        // already in flight.
        scope.launch {
            getOrCreateSession()
        }
    }

    fun pauseSession() {
        if (sessionHolder?.isPlaying == true) {
            pausedByCall = true
            sessionHolder?.pause()
        }
    }

    override fun onListen(arguments: Any?, sink: EventSink) {
        eventSink = sink
        // The arguments are expected to be a map with a "user" string. For example, "42" gives 42,
        // while a missing value or "abc" gives 0.
        val user = (arguments as? Map<*, *>)?.get("user") as? String
        userId = user?.toLongOrNull() ?: 0
        scope.launch {
            getOrCreateSession()
        }
    }

    fun publishPlaybackState() {
        // Uris of everything queued on the voice player.
        val voiceItems = buildSet {
            player?.let { voicePlayer ->
                val voiceCount = voicePlayer.mediaItemCount
                for (index in 0 until voiceCount) {
                    voicePlayer.getMediaItemAt(index).localConfiguration?.uri?.toString()?.let { add(it) }
                }
            }
        }
        // Registration happens before the sink and user checks, so the cache stays current even
        // with no listener attached.
        MediaPlaybackCache.register("voice", voiceItems)

        val eventSinkVp = eventSink ?: return
        // If the stored user cannot be read, or is null, nothing is sent.
        val userId = runCatching {
            MediaPlaybackCache.getSessionUserId(activity)
        }.getOrNull() ?: return
        if (userId != this.userId) {
            return
        }

        // Music state is sent before voice state. A null player still produces a map with default
        // values.
        sendPlayerState(this, eventSinkVp, "music", sessionHolder)
        sendPlayerState(this, eventSinkVp, "voice", player)
    }

    suspend fun getOrCreateSession(): PlayerWrapper {
        val notificationHolder = sessionHolder
        if (notificationHolder != null) {
            return notificationHolder
        }

        var activeSession = sessionDeferred
        if (activeSession == null) {
            activeSession = scope.async { getOrCreatePlayerWrapper() }
            sessionDeferred = activeSession
        }

        try {
            val session = activeSession.await()
            // The identity check adds playerListener only once, even when several awaiting callers
            // resume with the same session.
            if (sessionHolder !== session) {
                sessionHolder = session
                session.addListener(playerListener)
            }
            return session
        } finally {
            // The finally block clears the Deferred whether await returned or threw, so a failed
            // creation is retried on the next call. The identity check leaves a newer Deferred
            // untouched.
            if (sessionDeferred === activeSession) {
                sessionDeferred = null
            }
        }
    }

    /**
     * Builds the voice player on the first call and returns the same instance after that.
     */
    fun getOrCreatePlayer(): ExoPlayer {
        var activePlayer = player
        if (activePlayer == null) {
            val builder = ExoPlayer.Builder(activity.applicationContext)
            val context = activity.applicationContext
            builder.setMediaSourceFactory(DefaultMediaSourceFactory(DataSourceFactory(context)))
            // The true argument lets the player manage audio focus itself.
            builder.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true
            )
            // Playback pauses when output becomes noisy, for example when headphones are
            // unplugged.
            builder.setHandleAudioBecomingNoisy(true)
            activePlayer = builder.build()
            activePlayer.addListener(playerListener)
            activePlayer.addAnalyticsListener(VoiceEndListener(activePlayer, this))
            player = activePlayer
            // Applies the stored speed, so a speed chosen before the player existed still takes
            // effect.
            activePlayer.setPlaybackSpeed(playbackSpeed)
        }
        return activePlayer
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Runs for a change to any key. It returns early only when the stored user reads successfully
     * and equals userId. A null, a failed read or a different user tears playback down.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?
    ) {
        val userId = runCatching {
            MediaPlaybackCache.getSessionUserId(activity)
        }.getOrNull()
        if (userId != null && userId == this.userId) {
            return
        }

        pausedByCall = false
        // Dropping the reference makes the next getOrCreatePlayer build a fresh player.
        player?.release()
        player = null
        if (pausedByCall) {
            pausedByCall = false
            sessionHolder?.play()
        }
        sessionHolder?.stop()
        sessionHolder?.release()
        sessionHolder = null
        MediaPlaybackCache.clear()
        // With userId at 0, publishPlaybackState stops sending unless the stored user is also 0.
        this.userId = 0
    }

    private suspend fun getOrCreatePlayerWrapper(): PlayerWrapper {
        return PlayerWrapper(scope, this)
    }

    companion object {
        @JvmStatic
        fun buildMediaItem(
            userId: Long,
            map: Map<*, *>
        ): MediaItem {
            val parsedUri = map["uri"] as String
            val uri = Uri.parse(parsedUri)
            require(
                uri.scheme == "normetix-playback" &&
                uri.host == userId.toString() &&
                uri.query == null &&
                uri.fragment == null
            )

            val info = map["info"] as ByteArray
            // Info must be 1 to 65536 bytes. It is stored in the metadata extras under "info",
            // where sendPlayerState reads it back as the queue entries.
            require(info.size in 1..65536)

            val id = "$userId:${uri.lastPathSegment}"
            return MediaItem.Builder()
                .setMediaId(id)
                .setUri(uri)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle((map["title"] as? String) ?: "")
                        .setArtist((map["artist"] as? String) ?: "")
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .setExtras(Bundle().apply { putByteArray("info", info) })
                        .build()
                )
                .build()
        }

        @JvmStatic
        fun sendPlayerState(
            bridge: PlaybackBridge,
            sink: EventSink,
            kind: String,
            player: Player?
        ) {
            // Media ids start with the owning user's id; skip state that belongs to another user.
            player?.currentMediaItem?.mediaId?.let { mediaId ->
                val userId = mediaId.substringBefore(':').toLongOrNull()
                // A media id without a numeric prefix is not filtered out.
                if (userId != null && userId != bridge.userId) {
                    return
                }
            }

            // Holds one info array per queued item. An item without extras contributes an empty
            // array.
            val queue = if (player != null) {
                (0 until player.mediaItemCount).map { index ->
                    player.getMediaItemAt(index).mediaMetadata.extras?.getByteArray("info") ?: ByteArray(0)
                }
            } else {
                null
            }

            // For a non-null player this branch reports the player's real speed. The map after it
            // only runs when the player is null, and it then reports the stored speed for voice
            // and 1.0 for music.
            player?.playbackParameters?.let {
                sink.success(
                    mapOf(
                        Pair("user", bridge.userId.toString()),
                        Pair("kind", kind),
                        Pair("queue", queue ?: emptyList<ByteArray>()),
                        Pair("index", player?.currentMediaItemIndex ?: -1),
                        Pair("playing", player?.isPlaying ?: false),
                        Pair("loading", player?.playbackState == 2),
                        Pair("position", max(player?.currentPosition ?: 0L, 0L)),
                        Pair("duration", max(player?.duration ?: 0L, 0L)),
                        Pair("speed", it.speed.toDouble()),
                        Pair("repeat", player?.repeatMode ?: 0),
                        Pair("shuffle", player?.shuffleModeEnabled ?: false),
                        Pair("error", bridge.hasError)
                    )
                )
                return
            }

            sink.success(
                mapOf(
                    Pair("user", bridge.userId.toString()),
                    Pair("kind", kind),
                    Pair("queue", queue ?: emptyList<ByteArray>()),
                    Pair("index", player?.currentMediaItemIndex ?: -1),
                    Pair("playing", player?.isPlaying ?: false),
                    Pair("loading", player?.playbackState == 2),
                    Pair("position", max(player?.currentPosition ?: 0L, 0L)),
                    Pair("duration", max(player?.duration ?: 0L, 0L)),
                    Pair("speed", if (kind == "voice") bridge.playbackSpeed.toDouble() else 1.0),
                    Pair("repeat", player?.repeatMode ?: 0),
                    Pair("shuffle", player?.shuffleModeEnabled ?: false),
                    Pair("error", bridge.hasError)
                )
            )
        }
    }
}
