package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.core.util.DebugUtils;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.extractor.ExtractorInput;
import androidx.room.RoomSQLiteQuery;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.CancellableContinuation;

import livekit.org.webrtc.RTCStats;
import livekit.org.webrtc.RTCStatsCollectorCallback;
import livekit.org.webrtc.RTCStatsReport;

public final class MultiPurposeHelper
   implements RTCStatsCollectorCallback, ReplyCallback, TimestampSeeker, InstanceProvider, SharedComponent
{
   public static IntentDispatcher dispatcher;
   public static SessionCallbacks sessionStore;
   public static final Object LOCK = new Object();
   // Selects which of the roles below this instance plays; first and second hold that role's state.
   public final int kind;
   public Object first;
   public Object second;

   public MultiPurposeHelper(LifecycleOwner owner, ViewModelStore store) {
      this.kind = 10;
      this.first = owner;
      store.getClass();
      EmptyExtras extras = EmptyExtras.INSTANCE;
      extras.getClass();
      ViewModelProvider provider = new ViewModelProvider(store, LoaderViewModel.FACTORY);
      KClass modelClass = Reflection.getOrCreateKotlinClass(LoaderViewModel.class);
      String name = modelClass.getQualifiedName();
      if (name == null) {
         Checks.requireFailed("Local and anonymous classes can not be ViewModels");
         throw null;
      }
      this.second = (LoaderViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name), LoaderViewModel.class);
   }

   public static MultiPurposeHelper acquireProcessLock(Context context) {
      FileChannel fileChannel = null;
      FileLock fileLock = null;
      try {
         File file = new File(context.getFilesDir(), "generatefid.lock");
         RandomAccessFile fileRef = new RandomAccessFile(file, "rw");
         fileChannel = fileRef.getChannel();
         fileLock = fileChannel.lock();
         return new MultiPurposeHelper(fileChannel, fileLock, 5);
      } catch (IOException | Error | OverlappingFileLockException e) {
         Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
      }
      if (fileLock != null) {
         try {
            fileLock.release();
         } catch (IOException ignored) {
         }
      }
      if (fileChannel != null) {
         try {
            fileChannel.close();
         } catch (IOException ignored) {
         }
      }
      return null;
   }

   public static Task bindService(Context context, Intent intent, boolean wakeful) {
      if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
         Log.d("FirebaseMessaging", "Binding to service");
      }
      IntentDispatcher current;
      synchronized (LOCK) {
         current = MultiPurposeHelper.dispatcher;
         if (current == null) {
            current = new IntentDispatcher(context);
            MultiPurposeHelper.dispatcher = current;
         }
      }
      if (wakeful) {
         if (WakeLockPolicy.getInstance().hasWakeLockPermission(context)) {
            synchronized (WakeLockHolder.LOCK) {
               WakeLockHolder.ensureWakeLock(context);
               boolean wasWakeful = intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
               intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", true);
               if (!wasWakeful) {
                  WakeLockHolder.wakeLock.acquire();
               }
               Task task = current.dispatch(intent);
               TaggedHandler callback = new TaggedHandler(26, intent);
               Executor executor = Runnable::run;
               task.addOnCompleteListener(executor, callback);
            }
         } else {
            current.dispatch(intent);
         }
         return Tasks.forResult(-1);
      }
      return current.dispatch(intent).continueWith(new DirectExecutor(1), new ResultContinuation(26));
   }

   public void addKeyValue(Object value, String key) {
      String entry = StringConcat.of(key, "=", String.valueOf(value));
      ((ArrayList<String>) this.first).add(entry);
   }

   public static MultiPurposeHelper create(LifecycleOwner owner) {
      StateHolderProvider provider = (StateHolderProvider) owner;
      ViewModelStore value = provider.getState();
      return new MultiPurposeHelper(owner, value);
   }

   public void dumpLoaders(String prefix, PrintWriter writer) {
      LoaderViewModel viewModel = (LoaderViewModel) this.second;
      if (viewModel.loaders.size > 0) {
         writer.print(prefix);
         writer.println("Loaders:");
         String innerPrefix = prefix.concat("    ");

         for (int index = 0; index < viewModel.loaders.size; index++) {
            LoaderInfo info = (LoaderInfo) viewModel.loaders.values[index];
            writer.print(prefix);
            writer.print("  #");
            writer.print(viewModel.loaders.keys[index]);
            writer.print(": ");
            writer.println(info.toString());
            writer.print(innerPrefix);
            writer.print("mId=");
            writer.print(0);
            writer.print(" mArgs=");
            writer.println((Object) null);
            writer.print(innerPrefix);
            writer.print("mLoader=");
            writer.println(info.loader);
            Loader loader = info.loader;
            String loaderPrefix = innerPrefix.concat("  ");
            loader.getClass();
            writer.print(loaderPrefix);
            writer.print("mId=");
            writer.print(0);
            writer.print(" mListener=");
            writer.println(loader.listener);
            if (loader.started || loader.contentChanged) {
               writer.print(loaderPrefix);
               writer.print("mStarted=");
               writer.print(loader.started);
               writer.print(" mContentChanged=");
               writer.print(loader.contentChanged);
               writer.print(" mProcessingChange=");
               writer.println(false);
            }
            if (loader.abandoned || loader.reset) {
               writer.print(loaderPrefix);
               writer.print("mAbandoned=");
               writer.print(loader.abandoned);
               writer.print(" mReset=");
               writer.println(loader.reset);
            }
            if (loader.task != null) {
               writer.print(loaderPrefix);
               writer.print("mTask=");
               writer.print(loader.task);
               writer.print(" waiting=");
               loader.task.getClass();
               writer.println(false);
            }
            if (loader.cancellingTask != null) {
               writer.print(loaderPrefix);
               writer.print("mCancellingTask=");
               writer.print(loader.cancellingTask);
               writer.print(" waiting=");
               loader.cancellingTask.getClass();
               writer.println(false);
            }
            if (info.callbacks != null) {
               writer.print(innerPrefix);
               writer.print("mCallbacks=");
               writer.println(info.callbacks);

               LoaderResult callbacks = info.callbacks;
               String callbacksPrefix = innerPrefix.concat("  ");
               callbacks.getClass();
               writer.print(callbacksPrefix);
               writer.print("mDeliveredData=");
               writer.println(callbacks.deliveredData);
            }

            writer.print(innerPrefix);
            writer.print("mData=");
            Loader dataLoader = info.loader;
            Object data = info.data;
            if (data == LiveValue.NOT_SET) {
               data = null;
            }

            dataLoader.getClass();
            StringBuilder builder = new StringBuilder(64);
            DebugUtils.buildShortClassTag(data, builder);
            builder.append("}");
            writer.println(builder.toString());
            writer.print(innerPrefix);
            writer.print("mStarted=");
            writer.println(info.activeObservers > 0);
         }
      }
   }

   public void enqueueRequest(DrmProvisioningSession request) {
      ((HashSet<DrmProvisioningSession>) this.first).add(request);
      if ((DrmProvisioningSession) this.second != null) {
         return;
      }
      this.second = request;
      ExoMediaDrm.ProvisionRequest token = request.client.getProvisionRequest();
      request.currentToken = token;
      Handler handler = request.handler;
      token.getClass();
      handler.getClass();
      handler.obtainMessage(1, new TokenMessage(LoadEventInfo.getNewId(), true, SystemClock.elapsedRealtime(), token)).sendToTarget();
   }

   public void failAllRequests(Exception error, boolean transientFailure) {
      this.second = null;
      HashSet pending = (HashSet) this.first;
      ImmutableList snapshot = ImmutableList.copyOf(pending);
      pending.clear();
      UnmodifiableListIterator iterator = snapshot.listIterator(0);

      while (iterator.hasNext()) {
         DrmProvisioningSession request = (DrmProvisioningSession) iterator.next();
         request.getClass();
         request.fail(transientFailure ? 1 : 3, error);
      }
   }

   public static final Map findStatsByTypeAndKind(Map statsMap, String type, String kind) {
      Iterator iterator = statsMap.values().iterator();
      RTCStats found = null;

      while (iterator.hasNext()) {
         RTCStats stats = (RTCStats) iterator.next();
         if (Objects2.equal(stats.getType(), type) && Objects2.equal(stats.getMembers().get("kind"), kind)) {
            found = stats;
            break;
         }
      }

      if (found != null) {
         return found.getMembers();
      }
      return null;
   }

   public static final Number getNumber(String key, Map stats) {
      Object value;
      if (stats != null) {
         value = stats.get(key);
      } else {
         value = null;
      }

      if (value instanceof Number) {
         return (Number) value;
      } else {
         return null;
      }
   }

   public static final String getCodecMimeType(Map statsMap, Map codecStats) {
      String mime = null;
      Object codecIdObj;
      if (codecStats != null) {
         codecIdObj = codecStats.get("codecId");
      } else {
         codecIdObj = null;
      }

      String codecId = null;
      if (codecIdObj instanceof String) {
         codecId = (String) codecIdObj;
      }

      if (codecId != null) {
         RTCStats codecStatObj = (RTCStats) statsMap.get(codecId);
         Object mimeObj = null;
         if (codecStatObj != null) {
            Map<String, Object> values = codecStatObj.getMembers();

            if (values != null) {
               mimeObj = values.get("mimeType");
            }
         }

         if (mimeObj instanceof String) {
            mime = (String) mimeObj;
         }

         if (mime != null) {
            return StringUtils.afterDelimiter(mime, '/');
         }
      }

      return "-";
   }

   public static final String formatResolutionAndFps(Map stats) {
      Number width = getNumber("frameWidth", stats);
      int widthVal;
      if (width != null) {
         widthVal = width.intValue();
      } else {
         widthVal = 0;
      }

      Number height = getNumber("frameHeight", stats);
      int heightVal;
      if (height != null) {
         heightVal = height.intValue();
      } else {
         heightVal = 0;
      }

      Number fps = getNumber("framesPerSecond", stats);
      int fpsVal;
      if (fps != null) {
         fpsVal = fps.intValue();
      } else {
         fpsVal = 0;
      }

      return widthVal + "x" + heightVal + " " + fpsVal + "fps";
   }

   public synchronized Map getUnmodifiableMap() {
      Map snapshot = (Map) this.second;
      if (snapshot == null) {
         snapshot = Collections.unmodifiableMap(new HashMap<>((HashMap) this.first));
         this.second = snapshot;
      }
      return snapshot;
   }

   @Override
   public Object get() {
      ContextHolder holder = (ContextHolder) this.first;
      Context context = (Context) holder.context;
      InstanceProvider provider = (InstanceProvider) this.second;
      Object value = provider.get();
      return new ContextComponent(context, (ProvidedValue) value);
   }

   @Override
   public SeekResult readSampleSeek(ExtractorInput extractorInput, long seekTimeUs) throws IOException {
      long position = extractorInput.getPosition();
      int bytesToRead = (int) Math.min(20000L, extractorInput.getLength() - position);
      ParsableByteArray buf = (ParsableByteArray) this.second;
      buf.reset(bytesToRead);
      extractorInput.peekFully(buf.getData(), 0, bytesToRead);
      int foundPackStart = -1;
      int searchStartPos = -1;
      long lastFoundScrUs = C.TIME_UNSET;
      while (buf.bytesLeft() >= 4) {
         int syncCode = ByteReader.peekInt(buf.getPosition(), buf.getData());
         if (syncCode != 442) {
            buf.skipBytes(1);
         } else {
            buf.skipBytes(4);
            long scrBase = ScrReader.readScr(buf);
            if (scrBase != C.TIME_UNSET) {
               long currentScrUs = ((TimestampAdjuster) this.first).adjustTsTimestamp(scrBase);
               if (currentScrUs > seekTimeUs) {
                  if (lastFoundScrUs == C.TIME_UNSET) {
                     return new SeekResult(-1, currentScrUs, position);
                  }
                  return new SeekResult(0, C.TIME_UNSET, position + searchStartPos);
               }
               lastFoundScrUs = currentScrUs;
               searchStartPos = buf.getPosition();
               if (100000L + lastFoundScrUs > seekTimeUs) {
                  return new SeekResult(0, C.TIME_UNSET, position + searchStartPos);
               }
            }
            int initialLimit = buf.limit();
            // Skips the rest of the pack: pack header, optional system header and the PES packets.
            packScan:
            if (buf.bytesLeft() >= 10) {
               buf.skipBytes(9);
               int packHeaderLength = buf.readUnsignedByte() & 7;
               if (buf.bytesLeft() >= packHeaderLength) {
                  buf.skipBytes(packHeaderLength);
                  if (buf.bytesLeft() >= 4) {
                     if (ByteReader.peekInt(buf.getPosition(), buf.getData()) == 443) {
                        buf.skipBytes(4);
                        int systemHeaderLength = buf.readUnsignedShort();
                        if (buf.bytesLeft() < systemHeaderLength) {
                           buf.setPosition(initialLimit);
                           break packScan;
                        }
                        buf.skipBytes(systemHeaderLength);
                     }
                     while (buf.bytesLeft() >= 4) {
                        int code = ByteReader.peekInt(buf.getPosition(), buf.getData());

                        if (code == 442 || code == 441 || code >>> 8 != 1) {
                           break;
                        }
                        buf.skipBytes(4);
                        if (buf.bytesLeft() < 2) {
                           buf.setPosition(initialLimit);

                           break;
                        }
                        int expectedPesPacketSize = buf.readUnsignedShort();
                        buf.setPosition(Math.min(buf.limit(), buf.getPosition() + expectedPesPacketSize));
                     }
                  } else {
                     buf.setPosition(initialLimit);
                  }
               } else {
                  buf.setPosition(initialLimit);
               }
            } else {
               buf.setPosition(initialLimit);
            }
            foundPackStart = buf.getPosition();
         }
      }
      if (lastFoundScrUs != C.TIME_UNSET) {
         return new SeekResult(-2, lastFoundScrUs, position + foundPackStart);
      }
      return SeekResult.NO_TIMESTAMP;
   }

   @Override
   public void resetBuffer() {
      ParsableByteArray buf = (ParsableByteArray) this.second;
      byte[] empty = MediaUtil.EMPTY_BYTES;
      buf.reset(empty, empty.length);
   }

   public static PointF interpolatePoint(PointF from, PointF to, int steps) {
      float toX = to.x;
      float fromX = from.x;
      float divisor = (float) (steps + 1);
      float toY = to.y;
      float fromY = from.y;
      return new PointF(
              fromX + ((toX - fromX) / divisor),
              fromY + ((toY - fromY) / divisor)
      );
   }

   public boolean isInBounds(PointF point) {
      if (point.x < 0.0F || point.x >= (float) ((BitMatrix) this.first).getWidth()) {
         return false;
      }

      if (point.y > 0.0F && point.y < (float) ((BitMatrix) this.first).getHeight()) {
         return true;
      }

      return false;
   }

   public static PointF offsetPoint(PointF p, float minX, float minY) {
      float dx = p.x < minX ? -1.0F : 1.0F;
      float dy = p.y < minY ? -1.0F : 1.0F;
      return new PointF(p.x + dx, p.y + dy);
   }

   @Override
   public void reply(Object reply) {
      ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) ((ConfigurationQueue) this.second).first;
      ConfigSnapshot snapshot = (ConfigSnapshot) this.first;
      queue.remove(snapshot);
      if (!queue.isEmpty()) {
         Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + snapshot.generationNumber);
      }
   }

   public ArrayList getWorkIdsForPrerequisite(String prerequisiteId) {
      WorkDatabase database = (WorkDatabase_Impl) this.first;
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1);
      if (prerequisiteId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, prerequisiteId);
      }

      database.assertNotSuspendingTransaction();
      Cursor cursor = database.query(query);
      ArrayList ids;
      try {
         ids = new ArrayList(cursor.getCount());

         while (cursor.moveToNext()) {
            String id;
            if (cursor.isNull(0)) {
               id = null;
            } else {
               id = cursor.getString(0);
            }

            ids.add(id);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return ids;
   }

   // Walks the line with Bresenham's algorithm and counts how often the bit value changes.
   public int countLineCrossings(PointF pointA, PointF pointB) {
      BitMatrix bounds = (BitMatrix) this.first;
      int fromX = (int) pointA.x;
      int fromY = (int) pointA.y;
      int toX = (int) pointB.x;
      int toY = (int) pointB.y;
      int crossings = 0;
      int xStep = 1;
      boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);

      if (steep) {
         int swap = fromX;
         fromX = fromY;
         fromY = swap;
         swap = toX;
         toX = toY;
         toY = swap;
      }

      int deltaX = Math.abs(toX - fromX);
      int deltaY = Math.abs(toY - fromY);
      int error = -deltaX / 2;
      int yStep = fromY < toY ? 1 : -1;
      if (fromX >= toX) {
         xStep = -1;
      }

      boolean lastState = bounds.get(steep ? fromY : fromX, steep ? fromX : fromY);

      for (; fromX != toX; fromX += xStep) {
         boolean state = bounds.get(steep ? fromY : fromX, steep ? fromX : fromY);
         if (state != lastState) {
            crossings++;
            lastState = state;
         }

         error += deltaY;
         if (error > 0) {
            if (fromY == toY) {
               return crossings;
            }

            fromY += yStep;
            error -= deltaX;
         }
      }

      return crossings;
   }

   public void postToHandler(ListenerEvent event) {
      Handler handler = (Handler) this.first;
      if (handler != null) {
         handler.post(new DispatchRunnable(this, event, 3));
      }
   }

   public Task processIntent(Intent intent) {
      String rawData = intent.getStringExtra("gcm.rawData64");
      boolean foreground = false;
      if (rawData != null) {
         intent.putExtra("rawData", Base64.decode(rawData, Base64.DEFAULT));
         intent.removeExtra("gcm.rawData64");
      }

      Context context = (Context) this.first;
      DirectExecutor executor = (DirectExecutor) this.second;
      boolean targetsO = context.getApplicationInfo().targetSdkVersion >= 26;

      if ((intent.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0) {
         foreground = true;
      }

      if (targetsO && !foreground) {
         return bindService(context, intent, foreground);
      }

      return Tasks.call(executor, new IntentTask(context, intent, 3)).continueWithTask(executor, new FallbackContinuation(context, intent, foreground));
   }

   public void closeProcessLock() {
      try {
         ((FileLock) this.second).release();
         ((FileChannel) this.first).close();
      } catch (IOException e) {
         Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
      }
   }

   // Encrypts the session fields with an AndroidKeyStore AES/GCM key and stores IV + ciphertext under "v1".
   public void saveEncryptedSession(Map sessionData) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      SharedPreferences prefs = (SharedPreferences) this.second;
      String validUserId = validateNumericString(sessionData, "userId", true);
      String validDevId = validateNumericString(sessionData, "deviceId", true);
      String validApproveTimeId = validateNumericString(sessionData, "autoApproveAtUnix", false);

      Object activeVal = sessionData.get("active");
      activeVal.getClass();
      boolean valActive = (Boolean) activeVal;
      Object emailAvailableVal = sessionData.get("emailAvailable");
      emailAvailableVal.getClass();
      boolean emailAvailableBool = (Boolean) emailAvailableVal;
      Object tokenVal = sessionData.get("token");
      tokenVal.getClass();
      String token = (String) tokenVal;

      if (!StringsKt.isBlank(token) && token.length() <= 65536 && !StringsKt.contains(token, '\n', false) && !StringsKt.contains(token, '\r', false) && !StringsKt.contains(token, '\u0000', false)) {
         if (prefs.contains("v1") && ((EncryptedStorage) this.first).loadSession() == null) {
            Checks.fail("Required value was null.");
            return;
         } else {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key;
            if (keyStore.containsAlias("normetix_session_v1")) {
               Key existing = keyStore.getKey("normetix_session_v1", null);
               key = existing instanceof SecretKey ? (SecretKey) existing : null;
               if (key == null) {
                  Checks.fail("Required value was null.");
                  return;
               }
            } else {
               if (prefs.contains("v1")) {
                  Checks.fail("Check failed.");
                  return;
               }
               KeyGenerator gen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
               KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("normetix_session_v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                       .setBlockModes("GCM")
                       .setEncryptionPaddings("NoPadding")
                       .setKeySize(256)
                       .build();
               gen.init(spec);
               key = gen.generateKey();
            }

            String activeCode = valActive ? "1" : "0";
            String emailAvailableCode = emailAvailableBool ? "1" : "0";
            String payload = String.join("\n", CollectionsKt.listOf(new String[]{validUserId, validDevId, activeCode, validApproveTimeId, token, emailAvailableCode}));
            byte[] encoded = payload.getBytes(Charsets.UTF_8);
            encoded.getClass();

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] out;

            try {
               byte[] iv = cipher.getIV();
               iv.getClass();

               byte[] ciphertext = cipher.doFinal(encoded);
               ciphertext.getClass();

               out = ArrayHelpers.concat(iv, ciphertext);
            } finally {
               Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            }

            String encodedOut = Base64.encodeToString(out, Base64.NO_WRAP);
            boolean commitSuccess = prefs.edit().putString("v1", encodedOut).commit();
            if (!commitSuccess) {
               Checks.fail("Check failed.");
            }
         }
      } else {
         Checks.requireFailed("Failed requirement.");
      }
   }

   public static final String validateNumericString(Map data, String key, boolean requirePositive) {
      Object valObj = data.get(key);
      valObj.getClass();
      String value = (String) valObj;

      Pattern pattern = Pattern.compile("0|[1-9][0-9]*");
      pattern.getClass();
      if (pattern.matcher(value).matches()) {
         long numeric = Long.parseLong(value);
         boolean valid = requirePositive ? numeric > 0L : numeric >= 0L;
         if (valid) {
            return value;
         }
         Checks.requireFailed("Failed requirement.");
         return null;
      } else {
         Checks.requireFailed("Failed requirement.");
         return null;
      }
   }

   public void updateRequestList(ArrayList headers) {
      for (int index = 0; index < headers.size(); index++) {
         if (((FrameHeader) headers.get(index)).type == 1) {
            FrameHeader header = (FrameHeader) headers.get(index);
            DecoderConfig config = null;
            try {
               config = new DecoderConfig(header);
            } catch (DecodeException ignored) {
            }

            this.second = config;
         }
      }
   }

   // Builds a six-line summary of the current send, receive, audio and network stats.
   @Override
   public void onStatsDelivered(RTCStatsReport report) {
      CancellableContinuation promise = (CancellableContinuation) this.second;
      PeerSession session = (PeerSession) this.first;
      Map<String, RTCStats> statsMap = report.getStatsMap();
      Map outboundVideo = findStatsByTypeAndKind(statsMap, "outbound-rtp", "video");
      Map inboundVideo = findStatsByTypeAndKind(statsMap, "inbound-rtp", "video");
      Map inboundAudio = findStatsByTypeAndKind(statsMap, "inbound-rtp", "audio");

      Iterator<RTCStats> iterator = statsMap.values().iterator();
      RTCStats transport = null;
      while (iterator.hasNext()) {
         RTCStats candidate = iterator.next();
         if (Objects2.equal(candidate.getType(), "transport")) {
            transport = candidate;
            break;
         }
      }

      Object pairIdValue = null;
      if (transport != null) {
         Map<String, Object> transportMembers = transport.getMembers();
         if (transportMembers != null) {
            pairIdValue = transportMembers.get("selectedCandidatePairId");
         }
      }
      String pairId = pairIdValue instanceof String ? (String) pairIdValue : null;

      Map<String, Object> pairStats = null;
      if (pairId != null) {
         RTCStats pair = statsMap.get(pairId);
         if (pair != null) {
            pairStats = pair.getMembers();
         }
      }

      Object localIdValue = pairStats != null ? pairStats.get("localCandidateId") : null;
      String localId = localIdValue instanceof String ? (String) localIdValue : null;
      Map<String, Object> localCandidate = null;
      if (localId != null) {
         RTCStats local = statsMap.get(localId);
         if (local != null) {
            localCandidate = local.getMembers();
         }
      }

      Object remoteIdValue = pairStats != null ? pairStats.get("remoteCandidateId") : null;
      String remoteId = remoteIdValue instanceof String ? (String) remoteIdValue : null;
      Map<String, Object> remoteCandidate = null;
      if (remoteId != null) {
         RTCStats remote = statsMap.get(remoteId);
         if (remote != null) {
            remoteCandidate = remote.getMembers();
         }
      }

      double now = System.nanoTime() / 1E09;
      Number sentNumber = getNumber("bytesSent", pairStats);
      long bytesSent = sentNumber != null ? sentNumber.longValue() : 0L;
      Number receivedNumber = getNumber("bytesReceived", pairStats);
      long bytesReceived = receivedNumber != null ? receivedNumber.longValue() : 0L;
      double elapsed = now - session.lastSampleTime;
      RateFormatter formatter = new RateFormatter(session, elapsed);
      String sendRate = (String) formatter.format(bytesSent - session.lastBytesSent);
      String receiveRate = (String) formatter.format(bytesReceived - session.lastBytesReceived);
      session.lastSampleTime = now;
      session.lastBytesSent = bytesSent;
      session.lastBytesReceived = bytesReceived;

      Number lostNumber = getNumber("packetsLost", inboundVideo);
      long packetsLost = lostNumber != null ? lostNumber.longValue() : 0L;
      Number receivedPacketsNumber = getNumber("packetsReceived", inboundVideo);
      long packetsReceived = receivedPacketsNumber != null ? receivedPacketsNumber.longValue() : 0L;

      String sendCodec = getCodecMimeType(statsMap, outboundVideo);
      String sendFormat = formatResolutionAndFps(outboundVideo);
      Object remoteType = "-";
      Object limitReason;
      if (outboundVideo == null || (limitReason = outboundVideo.get("qualityLimitationReason")) == null) {
         limitReason = "-";
      }
      String sendLine = "send " + sendCodec + " " + sendFormat + " " + sendRate + "kbps limit=" + limitReason;

      Object encoder;
      if (outboundVideo == null || (encoder = outboundVideo.get("encoderImplementation")) == null) {
         encoder = "-";
      }
      Number targetNumber = getNumber("targetBitrate", outboundVideo);
      int targetKbps = (targetNumber != null ? targetNumber.intValue() : 0) / 1000;
      Number availableNumber = getNumber("availableOutgoingBitrate", pairStats);
      int estimateKbps = (availableNumber != null ? availableNumber.intValue() : 0) / 1000;
      String encoderLine = TextUtil.finishWithInt(new StringBuilder("  enc=").append(encoder).append(" target=").append(targetKbps).append("kbps est="), estimateKbps, "kbps");

      String receiveCodec = getCodecMimeType(statsMap, inboundVideo);
      String receiveFormat = formatResolutionAndFps(inboundVideo);
      String receiveLine = TextUtil.finishWithString(new StringBuilder("recv ").append(receiveCodec).append(" ").append(receiveFormat).append(" "), receiveRate, "kbps");

      Object decoder;
      if (inboundVideo == null || (decoder = inboundVideo.get("decoderImplementation")) == null) {
         decoder = "-";
      }
      Number freezeNumber = getNumber("freezeCount", inboundVideo);
      int freezeCount = freezeNumber != null ? freezeNumber.intValue() : 0;
      Locale locale = Locale.US;
      Number freezeDurationNumber = getNumber("totalFreezesDuration", inboundVideo);
      String freezeDuration = String.format(locale, "%.1f",
              Arrays.copyOf(new Object[]{Double.valueOf(freezeDurationNumber != null ? freezeDurationNumber.doubleValue() : 0.0)}, 1));
      long totalPackets = packetsReceived + packetsLost;
      String lossPercent = totalPackets > 0L
              ? String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(packetsLost * 100.0 / totalPackets)}, 1))
              : "0";
      Number nackNumber = getNumber("nackCount", outboundVideo);
      int nackCount = nackNumber != null ? nackNumber.intValue() : 0;
      Number pliNumber = getNumber("pliCount", outboundVideo);
      int pliCount = pliNumber != null ? pliNumber.intValue() : 0;
      String decoderLine = "  dec=" + decoder + " freezes=" + freezeCount + " (" + freezeDuration + "s) loss=" + lossPercent + "% nack=" + nackCount + " pli=" + pliCount;

      String audioCodec = getCodecMimeType(statsMap, inboundAudio);
      Number jitterNumber = getNumber("jitter", inboundAudio);
      int jitterMs = (int) ((jitterNumber != null ? jitterNumber.doubleValue() : 0.0) * 1000.0);
      Number concealedNumber = getNumber("concealedSamples", inboundAudio);
      String audioLine = "audio " + audioCodec + " jitter=" + jitterMs + "ms concealed=" + (concealedNumber != null ? concealedNumber.longValue() : 0L);

      Object localType;
      if (localCandidate == null || (localType = localCandidate.get("candidateType")) == null) {
         localType = "-";
      }
      Object protocol;
      if (localCandidate == null || (protocol = localCandidate.get("protocol")) == null) {
         protocol = "-";
      }
      Object networkType;
      if (localCandidate == null || (networkType = localCandidate.get("networkType")) == null) {
         networkType = "-";
      }
      if (remoteCandidate != null) {
         Object type = remoteCandidate.get("candidateType");
         if (type != null) {
            remoteType = type;
         }
      }
      Number rttNumber = getNumber("currentRoundTripTime", pairStats);
      double rtt = rttNumber != null ? rttNumber.doubleValue() : 0.0;

      String[] lines = new String[6];
      lines[0] = sendLine;
      String networkLine = TextUtil.finishWithInt(new StringBuilder("net ").append(localType).append("/").append(protocol).append("/").append(networkType)
              .append(" -> ").append(remoteType).append(" rtt="), (int) (rtt * 1000.0), "ms");
      lines[1] = encoderLine;
      lines[2] = receiveLine;
      lines[3] = decoderLine;
      lines[4] = audioLine;
      lines[5] = networkLine;
      List summary = CollectionsKt.listOf(lines);
      if (promise.isActive()) {
         promise.resumeWith(summary);
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 10:
            StringBuilder sb = new StringBuilder(128);
            sb.append("LoaderManager{");
            sb.append(Integer.toHexString(System.identityHashCode(this)));
            sb.append(" in ");
            DebugUtils.buildShortClassTag((LifecycleOwner) this.first, sb);
            sb.append("}}");
            return sb.toString();
         case 14:
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.second.getClass().getSimpleName());
            builder.append('{');
            ArrayList list = (ArrayList) this.first;
            int sz = list.size();

            for (int i = 0; i < sz; ++i) {
               builder.append((String) list.get(i));
               if (i < sz - 1) {
                  builder.append(", ");
               }
            }

            builder.append('}');
            return builder.toString();
      }

      return super.toString();
   }

   public MultiPurposeHelper(Object foo, Object bar, int kind) {
      this.kind = kind;
      this.first = foo;
      this.second = bar;
   }
   public MultiPurposeHelper(Object owner) {
      this.kind = 14;
      this.second = owner;
      this.first = new ArrayList();
   }
   public MultiPurposeHelper(CallbackTarget target, CallbackSource provider) {
      this.kind = 13;
      this.first = target;
      this.second = provider;
      provider.callback = new CallbackAdapter(14, this);
   }
   public MultiPurposeHelper(WorkDatabase_Impl database) {
      this.kind = 0;
      this.first = database;
      this.second = new InsertionAdapter(database, 0);
   }
   public MultiPurposeHelper(BitMatrix bounds) throws NotFoundException {
      this.kind = 7;
      this.first = bounds;
      this.second = new WhiteRectangleDetector(bounds);
   }
   public MultiPurposeHelper(ValueProvider provider) {
      this.kind = 19;
      BoundedBuffer buffer = new BoundedBuffer(4);
      this.first = provider;
      this.second = buffer;
   }
   public MultiPurposeHelper(int kind, boolean flag) {
      this.kind = kind;
   }

   public MultiPurposeHelper(byte[] data) {
      this.kind = 11;
      this.first = data;
   }
   public MultiPurposeHelper(Context context, int type) {
      this.kind = type;
      switch (type) {
         case 2:
            this.first = new EncryptedStorage(context);
            this.second = context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
            return;
         default:
            this.first = context;
            this.second = new DirectExecutor(1);
      }
   }
   public MultiPurposeHelper(TimestampAdjuster adjuster) {
      this.kind = 15;
      this.first = adjuster;
      this.second = new ParsableByteArray();
   }
   public MultiPurposeHelper(int type) {
      this.kind = type;
      switch (type) {
         case 6:
            this.first = new HashSet();
            break;
         case 9:
            this.first = new HashMap();
            break;
         default:
            this.first = ByteBuffer.allocateDirect(500);
      }
   }

   public MultiPurposeHelper(Handler handler, HandlerListener listener) {
      this.kind = 18;
      if (listener == null) {
         handler = null;
      } else {
         handler.getClass();
      }

      this.first = handler;
      this.second = listener;
   }

   public MultiPurposeHelper(ConfigurationQueue provider, ConfigSnapshot snapshot) {
      this.kind = 16;
      this.first = snapshot;
      this.second = provider;
   }
}
