/*
 * Runs VideoAdManager from load through play to close, for one app and for several app ids. Both
 * listeners turn callbacks into strings in events; the state listener adds the app id and drops
 * progress. Tests play the player's part through ShadowVideoView's listeners, the end card's part
 * through its JS interface, and the system's part by building the started activity or service
 * themselves. Trackers are checked through StandInServer.hits. The manager is a shared singleton,
 * so setUp resets its load state and ready flag before each test.
 */
package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.listener.VideoAdStateListener;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.Utils;
import com.prilador.sdk.video.TrackingVideoView;
import com.prilador.sdk.video.flyview.NewsFlyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInAdServer;
import standin.StandInServer;
import standin.StandInVideoServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {
    private Activity activity;
    private VideoAdManager manager;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final VideoAdListener listener = new VideoAdListener() {
        @Override
        public void onVideoAdReady() {
            events.add("ready");
        }

        @Override
        public void onVideoAdFailed(String message) {
            events.add("failed " + message);
        }

        @Override
        public void onVideoAdStart() {
            events.add("start");
        }

        @Override
        public void onVideoAdProgress(int currentTime, int totalTime) {
            events.add("progress " + currentTime + "/" + totalTime);
        }

        @Override
        public void onVideoAdComplete() {
            events.add("complete");
        }

        @Override
        public void onVideoAdClose() {
            events.add("close");
        }
    };
    /**
     * Once this listener is set, callbacks come here tagged with the app id in place of going to
     * the plain listener, as the events of the several-apps test show.
     */
    private final VideoAdStateListener stateListener = new VideoAdStateListener() {
        @Override
        public void onVideoAdReadySuccess(String appId) {
            events.add("ready " + appId);
        }

        @Override
        public void onVideoAdFailed(String message, String appId) {
            events.add("failed " + message + " " + appId);
        }

        @Override
        public void onVideoAdStart(String appId) {
            events.add("start " + appId);
        }

        @Override
        public void onVideoAdProgress(int currentTime, int totalTime, String appId) {
        }

        @Override
        public void onVideoAdComplete(String appId) {
            events.add("complete " + appId);
        }

        @Override
        public void onVideoAdClose(String appId) {
            events.add("close " + appId);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = VideoAdManager.getInstance();
        // The singleton keeps its state from earlier tests, so it is put back to idle and not
        // ready.
        manager.loadState = VideoAdManager.STATE_IDLE;
        VideoAdManager.videoReady = false;
    }

    private static void awaitHit(String tracker) throws Exception {
        await(() -> !StandInServer.hits(tracker).isEmpty());
    }

    /** The ad id in a stand-in video URL. */
    private static String id(String vurl) {
        // The text between the last '/' and a four-character extension, for example
        // ".../media/lpgonly.mp4" gives "lpgonly".
        return vurl.substring(vurl.lastIndexOf('/') + 1, vurl.length() - 4);
    }

    /** Opens the activity the last play started, as the system would. */
    private <T extends Activity> T started(Class<T> kind) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        // Robolectric starts no activities, so the recorded Intent is built into an activity and
        // run through setup.
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    private InterstitialAdActivity loadAndPlay(String appId) throws Exception {
        // init returns the manager, so the load is chained onto it.
        manager.init(activity, appId, listener).loadVideoAd();
        await(() -> events.contains("ready"));
        manager.playVideoAd();
        return started(InterstitialAdActivity.class);
    }

    @Test
    public void loadsCachesAndPlaysARewardedVideoToItsEndCard() throws Exception {
        manager.init(activity, "Video App", listener).loadVideoAd();
        await(() -> events.contains("ready"));
        assertTrue(manager.isVideoReady());
        String vurl = manager.adEntity.vurl;
        String id = id(vurl);
        assertTrue(id.startsWith("videoapp-"));

        manager.playVideoAd();
        // Playing uses up the readiness, so the ad has to be loaded again before another play.
        assertFalse(manager.isVideoReady());
        InterstitialAdActivity ad = started(InterstitialAdActivity.class);
        TrackingVideoView video = (TrackingVideoView) ad.videoPlayer.getVideoView();
        ShadowVideoView player = shadowOf(video);
        // The player is given the cached copy, at DL_PATH plus the MD5 of vurl, not the remote
        // URL.
        assertEquals(DownloadService.DL_PATH + MD5.getMD5(vurl), player.getVideoPath());

        // the player's part: prepared, a second played of three, then the end
        player.getOnPreparedListener().onPrepared(null);
        // The vs tracker fires once the player reports prepared.
        awaitHit("/track/vs?ad=" + id);
        // With a 3000 ms duration, progress is reported as whole seconds of 3, so one idled second
        // after the seek produces "progress 1/3" and fires the pt tracker.
        player.setDuration(3000);
        video.seekTo(StandInVideoServer.PT_SECOND * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> events.contains("progress 1/3"));
        awaitHit("/track/pt?ad=" + id);
        // Completion fires the vc and imp trackers and loads the end card, whose HTML sets isbtn
        // to "1".
        player.getOnCompletionListener().onCompletion(null);
        awaitHit("/track/vc?ad=" + id);
        awaitHit("/track/imp?ad=" + id);
        assertTrue(shadowOf(ad.webView).getLastLoadDataWithBaseURL().data.contains("isbtn = \"1\""));
        // Runs posted work so the close button is in place before it is found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ad.rootLayout.findViewWithTag("closebutton").performClick();
        awaitHit("/track/lpgclose?ad=" + id);
        // Progress can be reported many times, so every progress event except the checked one is
        // dropped before the sequence is compared.
        events.removeIf(event -> event.startsWith("progress") && !event.equals("progress 1/3"));
        assertEquals(Arrays.asList("ready", "start", "progress 1/3", "complete", "close"), events);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theEndCardsDownloadButtonStartsTheAppsDownload() throws Exception {
        List<String> clicks = new ArrayList<>();
        manager.setOnLPGClickListener(() -> clicks.add("lpg click"));
        InterstitialAdActivity ad = loadAndPlay("EndCardApp");
        String id = id(ad.getIntent().getStringExtra("vurl"));
        shadowOf(ad.videoPlayer.getVideoView()).getOnCompletionListener().onCompletion(null);

        // the end card's part: its Download button calls wzad.downloadlpg()
        ((InterstitialAdActivity) shadowOf(ad.webView).getJavascriptInterface("wzad")).downloadlpg();
        assertEquals(Arrays.asList("lpg click"), clicks);
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The service Intent carries the download record id as "id", the same one the activity
        // stored in databaseId.
        assertEquals(InterstitialAdActivity.databaseId, download.getLongExtra("id", 0));
        awaitHit("/track/lpgclick?ad=" + id);
        assertTrue(ad.isFinishing());
        assertEquals(Arrays.asList("complete", "close"), events.subList(events.size() - 2, events.size()));

        // the system's part: the service downloads the advertised app's APK
        SdkTestSupport.onWifi();
        // The service is created and started by hand, with the Intent the activity sent.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The record's file path stays null until the download has finished.
        await(() -> DatabaseUtils.getRecordById(activity, download.getLongExtra("id", 0)).getFilePath() != null);
        String apk = DatabaseUtils.getRecordById(activity, download.getLongExtra("id", 0)).getFilePath();
        assertEquals(StandInAdServer.ADVERTISED_PKG, activity.getPackageManager().getPackageArchiveInfo(apk, 0).packageName);
    }

    @Test
    public void playBeforeReadyNoFillAFailedDownloadAndTheRequestRuleFail() throws Exception {
        manager.init(activity, "FailApp", listener).playVideoAd();
        // Playing before any load fails at once with this message.
        assertEquals("failed 请重新拉取素材.", events.get(0));

        // the cache dir can't be written: the download fails
        File cache = new File(DownloadService.DL_PATH);
        // Replaces the cache directory with a plain file of the same name, so the download cannot
        // write there and fails with "缓存失败".
        Utils.deleteDirWithFile(cache, true);
        assertTrue(cache.createNewFile());
        manager.loadVideoAd();
        await(() -> events.size() == 2);
        assertTrue(cache.delete());
        assertEquals("failed 缓存失败", events.get(1));

        // the app's settings at the ad server take no video and no interstitial: no fill, three times
        StandInAdServer.switchOff("failapp", new java.util.HashSet<>(Arrays.asList("video", "interst")));
        for (int failures = 1; failures <= 3; failures++) {
            manager.loadVideoAd();
            // The two earlier failures plus this loop's count give the expected length of events.
            final int size = 2 + failures;
            await(() -> events.size() == size);
            assertEquals("failed no interstitial for app failapp", events.get(size - 1));
        }
        int asked = StandInServer.hits("/phone/video.php").size();
        manager.loadVideoAd();
        // The fourth load is refused at once, with no request, by the one-hour rule.
        assertEquals("failed " + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), events.get(5));
        // an app of several is refused too, and hears it through the state listener
        manager.setOnVideoAdStateListener(stateListener);
        manager.loadVideoAd("failapp2");
        // "failapp2" has never asked before, yet it gets the same refusal through the state
        // listener with its id, and video.php still sees no new request.
        assertEquals("failed " + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode() + " failapp2", events.get(6));
        assertEquals(asked, StandInServer.hits("/phone/video.php").size());
    }

    @Test
    public void severalAppsGetTheirOwnCallbacksAndAnHtmlAnswerShowsAsAnInterstitial() throws Exception {
        manager.init(activity, "HostApp", listener).setOnVideoAdStateListener(stateListener);
        // With video off, htmlapp's answer is an html ad, and it still reports ready like a video.
        StandInAdServer.switchOff("htmlapp", java.util.Collections.singleton("video"));
        manager.loadVideoAd("videoapp2");
        await(() -> events.contains("ready videoapp2"));
        manager.loadVideoAd("htmlapp");
        await(() -> events.contains("ready htmlapp"));
        assertTrue(manager.isVideoReady("videoapp2") && manager.isVideoReady("htmlapp"));

        manager.playVideoAd("videoapp2");
        InterstitialAdActivity video = started(InterstitialAdActivity.class);
        shadowOf(video.videoPlayer.getVideoView()).getOnPreparedListener().onPrepared(null);
        shadowOf(video.videoPlayer.getVideoView()).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        video.rootLayout.findViewWithTag("closebutton").performClick();
        // With the state listener set, every event carries its app id and the plain listener gets
        // none.
        assertEquals(Arrays.asList("ready videoapp2", "ready htmlapp", "start videoapp2", "complete videoapp2", "close videoapp2"), events);

        // the html answer shows as an interstitial, whose close button comes after its wait
        manager.playVideoAd("htmlapp");
        assertFalse(manager.isVideoReady("htmlapp"));
        InterstitialAdActivity html = started(InterstitialAdActivity.class);
        // The html interstitial's content is a WebView whose page calls wzad.adWebClick.
        assertTrue(shadowOf((android.webkit.WebView) html.contentWrapper.getContentView(html)).getLastLoadDataWithBaseURL().data
                .contains("wzad.adWebClick"));
        // An html interstitial reports complete as soon as it is shown, before any close.
        assertEquals("complete htmlapp", events.get(5));
        // The close button takes effect only after its wait, which 15 idled seconds cover.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        html.closeButton.performClick();
        assertTrue(html.isFinishing());
        assertEquals(Arrays.asList("complete htmlapp", "close htmlapp"), events.subList(5, events.size()));
    }

    @Test
    public void aHtmlAnswerForOneAppShowsAsAnInterstitial() throws Exception {
        StandInAdServer.switchOff("htmlone", java.util.Collections.singleton("video"));
        manager.init(activity, "HtmlOne", listener).loadVideoAd();
        await(() -> events.contains("ready"));
        manager.playVideoAd();
        InterstitialAdActivity html = started(InterstitialAdActivity.class);
        // An html answer is shown through InterstitialEntityLayoutWrapper.
        assertTrue(html.contentWrapper instanceof InterstitialEntityLayoutWrapper);
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        html.closeButton.performClick();
        assertEquals(Arrays.asList("ready", "complete", "close"), events);
    }

    @Test
    public void aPausedVideoPlaysOnFromItsPlaceAndOneThatFailsReportsItsCloseOnce() throws Exception {
        manager.init(activity, "PauseApp", listener).loadVideoAd();
        await(() -> events.contains("ready"));
        manager.playVideoAd();
        // The controller is kept so the test can pause, resume and destroy the screen itself.
        ActivityController<InterstitialAdActivity> screen = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        InterstitialAdActivity ad = screen.get();
        String id = id(ad.getIntent().getStringExtra("vurl"));
        ShadowVideoView player = shadowOf(ad.videoPlayer.getVideoView());
        player.getOnPreparedListener().onPrepared(null);
        player.setDuration(3000);
        ad.videoPlayer.getVideoView().seekTo(1000);

        // the screen pauses: the player pauses where it is, and plays on from there on resume
        screen.pause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        screen.resume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(ShadowVideoView.PAUSE, player.getPrevVideoState());
        // Pausing and resuming keeps the 1000 ms position, so playback continues from there.
        assertEquals(1000, ad.videoPlayer.getVideoView().getCurrentPosition());

        // the player fails: the ad closes, and its close and vi tracker are not reported again at destroy
        player.getOnErrorListener().onError(null, 1, 0);
        assertTrue(ad.isFinishing());
        screen.pause().stop().destroy();
        awaitHit("/track/vi?ad=" + id);
        Thread.sleep(200);
        // After destroy, vi has still been hit once only, so the close at error is not repeated at
        // destroy.
        assertEquals(1, StandInServer.hits("/track/vi?ad=" + id).size());
        events.removeIf(event -> event.startsWith("progress") || event.equals("start"));
        assertEquals(Arrays.asList("ready", "failed 播放失败", "close"), events);
    }

    @Test
    public void aVideoWithOnlyALandingPageShowsItAtItsEndAndAPageGetsNoLocationUnasked() throws Exception {
        manager.init(activity, "LandingApp", listener);
        String lpg = "http://" + StandInAdServer.HOST + "/landing?ad=lpgonly";
        // An Intent with only lpg and vurl: no trackers and no end card.
        Intent intent = new Intent(activity, VideoAdActivity.class).putExtra("lpg", lpg)
                .putExtra("vurl", "https://" + StandInVideoServer.HOST + "/media/lpgonly.mp4");
        VideoAdActivity video = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        // At the end the video shows lpg in its WebView and stays open.
        shadowOf(video.videoPlayerView.getVideoView()).getOnCompletionListener().onCompletion(null);
        assertEquals(lpg, shadowOf(video.webView).getLastLoadedUrl());
        assertFalse(video.isFinishing());

        // The same Intent, pointed at InterstitialAdActivity, must give the same landing-page
        // behaviour.
        InterstitialAdActivity ad = Robolectric.buildActivity(InterstitialAdActivity.class,
                intent.setClass(activity, InterstitialAdActivity.class)).setup().get();
        shadowOf(ad.videoPlayer.getVideoView()).getOnCompletionListener().onCompletion(null);
        assertEquals(lpg, shadowOf(ad.webView).getLastLoadedUrl());
        assertFalse(ad.isFinishing());
        // the landing page asks for the location: it is answered, with no
        List<Boolean> granted = new ArrayList<>();
        // The callback records allow || retain, so a single false means the location was both
        // refused and not remembered.
        shadowOf(ad.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(lpg,
                (origin, allow, retain) -> granted.add(allow || retain));
        assertEquals(Arrays.asList(false), granted);
    }

    @Test
    public void theFlyingWordsDrawBeforeTheyAreGiven() {
        // Drawing before any words are given must not throw; the test passes as long as draw
        // returns.
        new NewsFlyView(activity).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aHostPlaysAVideoInVideoAdActivityByItsOwnIntent() throws Exception {
        manager.init(activity, "IntentApp", listener);
        String track = "http://" + StandInAdServer.HOST + "/track/";
        // The issuona and ismute extras are both set to 1, along with the video URL and the vs and
        // vc trackers, all supplied by the host.
        Intent intent = new Intent(activity, VideoAdActivity.class).putExtra("vurl", "https://" + StandInVideoServer.HOST + "/media/intent.mp4")
                .putStringArrayListExtra("vs", new ArrayList<>(Arrays.asList(track + "vs?ad=intent")))
                .putStringArrayListExtra("vc", new ArrayList<>(Arrays.asList(track + "vc?ad=intent")))
                .putExtra(ParserTags.issuona, 1).putExtra(ParserTags.ismute, 1);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The music volume is set to 5 before start, so the test can see that mute lowers it to 0
        // and sound raises it back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VideoAdActivity ad = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        // it starts muted, with the sound button checked; the user taps sound on, then mute
        assertTrue(ad.soundCheckBox.isChecked());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ad.soundCheckBox.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ad.soundCheckBox.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowVideoView player = shadowOf(ad.videoPlayerView.getVideoView());
        // A host's Intent is played from its vurl directly, with no cached copy.
        assertEquals(intent.getStringExtra("vurl"), player.getVideoPath());
        player.getOnPreparedListener().onPrepared(null);
        awaitHit("/track/vs?ad=intent");
        player.getOnCompletionListener().onCompletion(null);
        awaitHit("/track/vc?ad=intent");
        // no end card: it closes at the end
        assertTrue(ad.isFinishing());
        // On close the music volume is back at 5, even though the user last tapped mute.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        events.removeIf(event -> event.startsWith("progress"));
        assertEquals(Arrays.asList("start", "complete", "close"), events);
    }
}
