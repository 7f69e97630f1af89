/*
 * Runs the main settings screen of a flash-alert app: switches for normal, vibrate and silent
 * ringer modes, SMS and call alerts, an alert time window and a screen-off option, plus dialogs
 * for blink timing, flash count and a battery threshold. onCreate sets the layout, starts the
 * banner and native ad loads, builds the ViewHolder and then calls initializingComponents. That
 * method copies stored values into the views before it attaches listeners, so restoring state
 * writes nothing back. Blink timings and window times live in a private SharedPreferences store,
 * while switch states, counts and the threshold go through the Shared helper. The dialog test
 * buttons pick a blink path by API level and stop it through a stored off flag. One interstitial
 * ad gates the call and SMS dialogs and leaving the screen.
 */
package com.beldenix.flash.on.call.sms.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.Utils.AppDefaultValues;
import com.beldenix.flash.on.call.sms.Utils.Feature;
import com.beldenix.flash.on.call.sms.Utils.Shared;
import com.beldenix.flash.on.call.sms.adapter.DateTimeListAdapter;
import com.beldenix.flash.on.call.sms.customevent.ResponseApi;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.http.OKHttp3Api;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;
import com.beldenix.flash.on.call.sms.services.Camera2BlinkFlashService;
import com.beldenix.flash.on.call.sms.services.CameraBlinkFlashServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is itself the time-picker, switch, click and network-response listener, so one
 * handler of each kind serves every view and branches on the view id.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, ResponseApi {
    public String PACKAGE_NAME;
    private DBHandler dbHandler;
    /**
     * Private "FlashOnCall" store that holds blink on and off times in milliseconds and the chosen
     * window times as text plus hour and minute; switch states and flash counts are kept through
     * Shared instead.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;
    private ArrayList<DateTimeModel> arrayList;
    /**
     * Display text for the chosen window, for example "3:05 PM"; the same text is stored under
     * TIME_FROM and TIME_TO and shown again on the next start.
     */
    private String timeFromString, timeToString, dateFromString, dateToString;
    /**
     * fromTooTime records which end of the window the picker edits: true for the start, false for
     * the end. setTimePicker and onTimeSet both read it.
     */
    private boolean fromTooTime, fromTooDate;
    DateTimeListAdapter dateTimeListAdapter;
    boolean adimage_loaded = false;
    LinearLayout other_apps;
    private WebView mWebview;
    /**
     * Set just before the screen-off dialog's OK dismisses it, so the dismiss listener can tell OK
     * apart from Cancel, back or an outside tap; the listener clears it again.
     */
    Boolean dismiss_by_ok = false;

    /**
     * Camera opened by FlashThread; it is set back to null after release so the next run opens a
     * fresh one.
     */
    private Camera cam = null;
    /**
     * Parameters shared by both blink paths: FlashThread fills it from cam and flashRunnable fills
     * it from mCamera, and each toggle helper writes it back to the camera its own path holds.
     */
    private Camera.Parameters params;
    /**
     * Number of on/off cycles for whichever blink loop runs next; callFlashTest and the dialog
     * test buttons set it just before a loop starts.
     */
    private int flashCount;
    /**
     * Milliseconds FlashThread sleeps in both the on phase and the off phase of each cycle.
     */
    private int flashSleep;
    private final Handler myHandler = new Handler();
    /**
     * Torch state for flashOnOff. Each full blinkFlash toggles twice, so the value is back to
     * false after a complete cycle.
     */
    private boolean isFlashOn;
    Runnable updateRunnable;


    /**
     * Camera opened by flashRunnable on the flashTask worker thread and released there when the
     * loop ends or fails.
     */
    private Camera mCamera = null;
    /**
     * On and off phase lengths in milliseconds for blinkFlash. They are copied from the private
     * store before a test task starts, because the task reads these fields and not the store.
     */
    private int flash_on_time, flash_off_time;
    /**
     * Torch state for flipFlash, tracked apart from isFlashOn so the two blink paths each keep
     * their own on/off parity.
     */
    private boolean isLighOn;
    private Handler handler = new Handler();
    /**
     * Built while the activity is constructed; callFlashTest calls its run() directly instead of
     * posting it to a thread or handler.
     */
    Runnable flashBlinkRunnable = new MainActivity.FlashThread();
    /**
     * Progress flags for the window pickers. onTimeSet sets TF on every result and clears all four
     * once TT is also set.
     */
    private boolean TF = false, TT = false, DF = false, DT = false;
    /**
     * True while the call dialog's test button reads Start Test; it flips on each tap and is reset
     * when that dialog closes.
     */
    Boolean start_test = true;
    Boolean start_sms_test = true;

    /**
     * Holds the main layout's views. It has to be created after setContentView, because its field
     * initializers call findViewById when it is constructed.
     */
    ViewHolder mHolder;
    private AdView adView;
    OKHttp3Api okHttp3Api;
    /**
     * One interstitial shared by the call and SMS settings taps and by back. Each use replaces its
     * listener, so the most recent caller decides what happens when the ad closes.
     */
    InterstitialAd mInterstitialAd;
    boolean is_sms_layout_click;
    /**
     * Set before the user is sent to notification access settings; onResume reads it once on the
     * way back and clears it.
     */
    boolean isLayoutClick;
    boolean isAccessibilityEnable;

    /**
     * Sets the layout first, because the ad loaders and the ViewHolder look up views in it. The
     * holder is built before initializingComponents reads it. The image loader is set up for the
     * whole process, and the interstitial is created and requested before any click can reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        PACKAGE_NAME = getPackageName();
        loading_native_advance_ad1();
        loading_native_advance_ad2();
        adView = (AdView) findViewById(R.id.adView);
        // addTestDevice marks requests from the listed device so that it receives test ads; every
        // ad request in this class is built the same way.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("A8BB8AEB69BF610A80EC8C21AACF3E20").build();
        adView.loadAd(adRequest);
        // The banner becomes visible only after a successful load; a failure sets it to GONE so it
        // takes no space in the layout.
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     adView.setVisibility(View.VISIBLE);
                                 }

                                 @Override
                                 public void onAdFailedToLoad(int i) {
                                     adView.setVisibility(View.GONE);
                                 }
                             }
        );


        mHolder = new ViewHolder();
        initializingComponents();
        // Display defaults: cache each image in memory and on disk, scale it to the exact target
        // size, decode it as ARGB_8888 and fade it in over 500 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Global loader setup: a weakly referenced memory cache, a disk cache in the app's cache
        // directory with hash-code file names, three download threads below normal priority, and
        // debug logging.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .discCacheSize(100 * 1024 * 1024)
                .discCacheExtraOptions(480, 800, null)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // ImageLoader is a singleton, so this configuration applies to every image load in the
        // process, not only to this screen.
        ImageLoader.getInstance().init(config);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inters_adid));
        // Starts loading the first interstitial right away, so one may be ready by the time a
        // settings row or back is pressed.
        requestNewInterstitial();
        dbHandler = new DBHandler(this);


    }


    /**
     * Binds a loaded app-install ad to its view. It registers each asset view, fills in text, icon
     * and either video or image, and hides a missing price or rating. The ad is registered last so
     * the SDK sees every asset view.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();

        // The callback's end hook only calls the base class; nothing on this screen reacts when a
        // video finishes.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before
                // refreshing or replacing them with another ad in the same UI location.

                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAppInstallAd has a video asset.


        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        // An ad without an icon, or an icon without a drawable, throws here; the exception is
        // swallowed and the icon view stays empty.
        try {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        } catch (Exception e) {
        }

        // A video asset goes into the MediaView and the image view is hidden; without video the
        // first image is used and the MediaView is hidden, so only one of the two shows.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // If the app does not have a video asset, the app must display the image asset.
            try {
                // get(0) throws when the ad has no images; the catch leaves the image view blank
                // and the rest of the binding goes on.
                NativeAd.Image logo = nativeAppInstallAd.getImages().get(0);
                mainImageView.setImageDrawable(logo.getDrawable());
            } catch (Exception e) {

            }

        }

        // A missing price collapses with GONE, but a missing rating uses INVISIBLE, so the rating
        // slot keeps its space in the layout.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        }

        nativeAppInstallAd.getStore();
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK to record an impression based on the
        // AdView ID.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Requests one app-install native ad for the first placeholder, using the ad unit id from the
     * native_advance string resource. Each load inflates a fresh ad view, fills it and replaces
     * whatever the frame held. The frame is shown on load and hidden on failure.
     */
    private void loading_native_advance_ad1() {
        String keyword = getResources().getString(R.string.native_advance);
        AdLoader.Builder builder = new AdLoader.Builder(this, keyword);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder_1);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // Inflated with no parent, so the layout root's own layout_ attributes are dropped
                // and the frame applies its defaults when the view is added.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_internal_activitiesnew, null);
                populateAppInstallAdView(appInstallAd, adView);
                // The frame is cleared first so that a later ad replaces the earlier one instead
                // of stacking under it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frameLayout.setVisibility(View.VISIBLE);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("A8BB8AEB69BF610A80EC8C21AACF3E20").build());
    }

    /**
     * Follows the same flow as loading_native_advance_ad1 but targets the second placeholder. It
     * uses the same ad unit and layout, and its request is independent, so one frame can fill
     * while the other hides.
     */
    private void loading_native_advance_ad2() {
        String keyword = getResources().getString(R.string.native_advance);

        AdLoader.Builder builder = new AdLoader.Builder(this, keyword);
        final FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fl_adplaceholder_2);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_internal_activitiesnew, null);
                populateAppInstallAdView(appInstallAd,adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frameLayout.setVisibility(View.VISIBLE);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().addTestDevice("A8BB8AEB69BF610A80EC8C21AACF3E20").build());
    }

    /**
     * Copies stored settings into the views and then attaches the listeners. The order matters:
     * the setChecked calls come before any listener exists, so restoring state saves nothing. If
     * the listener lines moved up, each restore would save its value again, and restoring SMS
     * without notification access would open the access prompt.
     */
    private void initializingComponents() {

        other_apps = (LinearLayout) findViewById(R.id.other_apps);
        // prefEditor is shared by the seek bar listeners in both settings dialogs.
        sharedPreferences = getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();


        // Defaults when nothing is stored: normal, vibrate, SMS and call on; silent, screen-off,
        // timer and notification-apps off.
        boolean notificationFlag = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), false, getContext());
        boolean normalSetting = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_normal_mode_key), true, getContext());
        boolean vibrate = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_vibrate_key), true, getContext());
        boolean silentSetting = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_silent_key), false, getContext());
        boolean sms_blink = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getContext());
        boolean call = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_mode_key), true, getContext());
        boolean screen_off = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.SCREEN_OFF_ON), false, getContext());
        boolean timerswitch = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_timer_switch_key), false, getContext());
        // The battery threshold falls back to AppDefaultValues FLASH_PERCENT and is shown with a
        // percent sign, so a stored 20 shows as "20 %".
        int battery_percent = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, getContext());

        mHolder.batteryPercentCount.setText(String.valueOf(battery_percent)+" %");


        // Timer off greys every window label, disables both time rows and swaps in the white timer
        // icons. Timer on only checks the switch and leaves the layout's own colours and enabled
        // state.
        if(!timerswitch){
            mHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.starttimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.endtimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.starttime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.endtime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.starttime.setEnabled(false);
            mHolder.endtime.setEnabled(false);
            mHolder.starttimer_img.setImageDrawable(null);
            mHolder.endtimer_img.setImageDrawable(null);
            mHolder.starttimer_img.setImageResource(R.drawable.starttimer_white);
            mHolder.endtimer_img.setImageResource(R.drawable.end_timer_white);
        }else{
            mHolder.timerswitch.setChecked(true);
        }

        // Each mode switch gets the checked colour, a white label and the active icon when stored
        // on, or the primary colour, a grey label and the disabled icon when off.
        if (normalSetting) {
            mHolder.normalCB.setChecked(true);
            mHolder.normalCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.normal_txt.setTextColor(getResources().getColor(R.color.white));
            mHolder.normal_image.setImageDrawable(null);
            mHolder.normal_image.setImageResource(R.mipmap.normal_mode);
        } else {
            mHolder.normalCB.setChecked(false);
            mHolder.normalCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.normal_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.normal_image.setImageDrawable(null);
            mHolder.normal_image.setImageResource(R.mipmap.normal_disable);
        }

        if (vibrate) {
            mHolder.vibrateCB.setChecked(true);
            mHolder.vibrateCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.white));
            mHolder.vibrate_image.setImageDrawable(null);
            mHolder.vibrate_image.setImageResource(R.mipmap.vibrate_mode);
        } else {
            mHolder.vibrateCB.setChecked(false);
            mHolder.vibrateCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.vibrate_image.setImageDrawable(null);
            mHolder.vibrate_image.setImageResource(R.mipmap.vibrate_white);
        }

        if (silentSetting) {
            mHolder.silentCB.setChecked(true);
            mHolder.silentCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.silent_txt.setTextColor(getResources().getColor(R.color.white));
            mHolder.silent_image.setImageDrawable(null);
            mHolder.silent_image.setImageResource(R.mipmap.silent_mode);

        } else {
            mHolder.silentCB.setChecked(false);
            mHolder.silentCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.silent_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.silent_image.setImageDrawable(null);
            mHolder.silent_image.setImageResource(R.mipmap.silent_disable);

        }

        // With SMS stored on, the row is enabled and styled as active, but the switch follows
        // notification access. Without access it shows off, and because no listener is attached
        // yet, the stored true stays as it is.
        if (sms_blink) {
            mHolder.smsCB.setChecked(true);
            mHolder.smsCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.sms_setting_layout.setEnabled(true);
            mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.white));
            mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.white));
            mHolder.imageView_sms.setImageDrawable(null);
            mHolder.imageView_sms.setImageResource(R.mipmap.messege);


            if (hasNotificationAccess()) {
                mHolder.smsCB.setChecked(true);
            } else {
                mHolder.smsCB.setChecked(false);
            }


        } else {
            mHolder.smsCB.setChecked(false);
            mHolder.smsCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.sms_setting_layout.setEnabled(false);
            mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.imageView_sms.setImageDrawable(null);
            mHolder.imageView_sms.setImageResource(R.mipmap.ic_email__white24dp);

        }

        // Call alerts follow the SMS pattern without the access check; the call settings row is
        // enabled only while call alerts are on.
        if (call) {
            mHolder.callCB.setChecked(true);
            mHolder.callCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.call_setting_layout.setEnabled(true);
            mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.white));
            mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.white));
            mHolder.imageView_call.setImageDrawable(null);
            mHolder.imageView_call.setImageResource(R.mipmap.call);

        } else {
            mHolder.callCB.setChecked(false);
            mHolder.callCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.call_setting_layout.setEnabled(false);
            mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.imageView_call.setImageDrawable(null);
            mHolder.imageView_call.setImageResource(R.mipmap.ic_call_white_24dp);

        }

        // Screen-off only restyles its row here; the confirmation dialog appears only when the
        // user turns it on later.
        if (screen_off) {
            mHolder.when_screen_off.setChecked(true);
            mHolder.when_screen_off.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.white));
            mHolder.image_when_screen_off.setImageDrawable(null);
            mHolder.image_when_screen_off.setImageResource(R.mipmap.alert_only);

        } else {
            mHolder.when_screen_off.setChecked(false);
            mHolder.when_screen_off.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.image_when_screen_off.setImageDrawable(null);
            mHolder.image_when_screen_off.setImageResource(R.mipmap.ic_error_white_24dp);

        }


        // Every row routes to onClick and every switch to onCheckedChanged, and both branch on the
        // view id.
        mHolder.moreapps.setOnClickListener(this);
        other_apps.setOnClickListener(this);
        mHolder.rateus.setOnClickListener(this);
        mHolder.share.setOnClickListener(this);
        mHolder.privacy.setOnClickListener(this);
        mHolder.flashTimeSetLayout.setOnClickListener(this);
        mHolder.starttime.setOnClickListener(this);
        mHolder.endtime.setOnClickListener(this);
        mHolder.call_setting_layout.setOnClickListener(this);
        mHolder.sms_setting_layout.setOnClickListener(this);
        mHolder.battery_layout.setOnClickListener(this);

        mHolder.normalCB.setOnCheckedChangeListener(this);
        mHolder.vibrateCB.setOnCheckedChangeListener(this);
        mHolder.silentCB.setOnCheckedChangeListener(this);
        mHolder.smsCB.setOnCheckedChangeListener(this);
        mHolder.callCB.setOnCheckedChangeListener(this);
        mHolder.timerswitch.setOnCheckedChangeListener(this);
        mHolder.when_screen_off.setOnCheckedChangeListener(this);


        // Shows the stored window text; both labels stay empty until a time has been picked.
        mHolder.starttimetextview.setText(sharedPreferences.getString("TIME_FROM", ""));
        mHolder.endtimetextview.setText(sharedPreferences.getString("TIME_TO", ""));

        // Runs on every start, but defaultFlashBtnOn acts only on the first.
        defaultFlashBtnOn();
    }

    /**
     * On the first run only, stores the power key as true and then marks the first-run key, so
     * later starts leave the user's power setting alone.
     */
    public void defaultFlashBtnOn() {
        boolean isFirstTimeSet = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_first_time_key), false, getContext());
        if (!isFirstTimeSet) {
            Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_power_key), true, getContext());
            Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_first_time_key), true, getContext());
        }
    }

    /**
     * Each case saves the new state under its preference key and restyles the row. setChecked on a
     * switch calls back here whenever its state changes, so the unchecks done in the dialogs and
     * in onResume also save false through this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        switch (compoundButton.getId()) {

            case R.id.switch_normal:
                mHolder.normalCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_normal_mode_key), isChecked, getContext());
                if (mHolder.normalCB.isChecked()) {
                    mHolder.normal_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.normal_image.setImageDrawable(null);
                    mHolder.normal_image.setImageResource(R.mipmap.normal_mode);
                } else {
                    mHolder.normal_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.normal_image.setImageDrawable(null);
                    mHolder.normal_image.setImageResource(R.mipmap.normal_disable);
                }

                break;

            case R.id.switch_vibrate:
                mHolder.vibrateCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_vibrate_key), isChecked, getContext());
                if (mHolder.vibrateCB.isChecked()) {
                    mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.vibrate_image.setImageDrawable(null);
                    mHolder.vibrate_image.setImageResource(R.mipmap.vibrate_mode);

                } else {
                    mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.vibrate_image.setImageDrawable(null);
                    mHolder.vibrate_image.setImageResource(R.mipmap.vibrate_white);
                }
                break;
            case R.id.switch_silent:
                mHolder.silentCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_silent_key), isChecked, getContext());
                if (mHolder.silentCB.isChecked()) {
                    mHolder.silent_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.silent_image.setImageDrawable(null);
                    mHolder.silent_image.setImageResource(R.mipmap.silent_mode);
                } else {
                    mHolder.silent_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.silent_image.setImageDrawable(null);
                    mHolder.silent_image.setImageResource(R.mipmap.silent_disable);
                }
                break;
            case R.id.switch_sms:
                mHolder.smsCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_sms_key), isChecked, getContext());
                if (mHolder.smsCB.isChecked()) {
                    mHolder.sms_setting_layout.setEnabled(true);
                    mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.white));
                    mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.white));
                    mHolder.imageView_sms.setImageDrawable(null);
                    mHolder.imageView_sms.setImageResource(R.mipmap.messege);

                    // Turning SMS on without notification access opens the access prompt and sets
                    // isLayoutClick, so onResume checks the switch again if access is granted in
                    // settings.
                    if (!hasNotificationAccess()) {
                        isLayoutClick = true;
                        showNotifcation_sAlert();
                    }

                } else {
                    mHolder.sms_setting_layout.setEnabled(false);
                    mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.imageView_sms.setImageDrawable(null);
                    mHolder.imageView_sms.setImageResource(R.mipmap.ic_email__white24dp);
                }
                break;

            case R.id.call_alerts:
                mHolder.callCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_mode_key), isChecked, getContext());
                if (mHolder.callCB.isChecked()) {
                    mHolder.call_setting_layout.setEnabled(true);
                    mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.white));
                    mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.white));
                    mHolder.imageView_call.setImageDrawable(null);
                    mHolder.imageView_call.setImageResource(R.mipmap.call);
                } else {
                    mHolder.call_setting_layout.setEnabled(false);
                    mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.imageView_call.setImageDrawable(null);
                    mHolder.imageView_call.setImageResource(R.mipmap.ic_call_white_24dp);
                }
                break;

            // Timer on enables both time rows, turns their labels white and uses accent icons; off
            // returns to the greyed state also set at startup.
            case R.id.timerswitch:
                mHolder.timerswitch.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_timer_switch_key), isChecked, getContext());
                if (mHolder.timerswitch.isChecked()) {
                    mHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.white));
                    mHolder.starttimetextview.setTextColor(getResources().getColor(R.color.white));
                    mHolder.endtimetextview.setTextColor(getResources().getColor(R.color.white));
                    mHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.white));
                    mHolder.starttime_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.endtime_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.starttime.setEnabled(true);
                    mHolder.endtime.setEnabled(true);
                    mHolder.starttimer_img.setImageDrawable(null);
                    mHolder.endtimer_img.setImageDrawable(null);
                    mHolder.starttimer_img.setImageResource(R.drawable.starttimer_accent);
                    mHolder.endtimer_img.setImageResource(R.drawable.end_timer_accent);
                } else {
                    mHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.starttimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.endtimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.starttime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.endtime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.starttime.setEnabled(false);
                    mHolder.endtime.setEnabled(false);
                    mHolder.starttimer_img.setImageDrawable(null);
                    mHolder.endtimer_img.setImageDrawable(null);
                    mHolder.starttimer_img.setImageResource(R.drawable.starttimer_white);
                    mHolder.endtimer_img.setImageResource(R.drawable.end_timer_white);
                }
                break;

            // Turning screen-off on saves nothing yet: it restyles the row and asks for
            // confirmation, and only OK stores true. Turning it off saves false at once.
            case R.id.switch_screen_off:
                if (isChecked) {

                    mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.white));
                    mHolder.image_when_screen_off.setImageDrawable(null);
                    mHolder.image_when_screen_off.setImageResource(R.mipmap.alert_only);
                    // The dialog uses the AlertDialogCustom theme and a transparent window
                    // background, so the inflated layout draws its own frame; the try swallows a
                    // failed background set.
                    final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom)).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.whenlocked_dialoug, (ViewGroup) findViewById(R.id.locked_dialog_root_element));
                    layout.setMinimumWidth(100);
                    alertDialog.setView(layout);
                    try {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    } catch (Exception e) {

                    }

                    // findViewById on the dialog finds its content only after show() has built it,
                    // so the button lookups come after it.
                    alertDialog.show();
                    TextView save_locked = (TextView) alertDialog.findViewById(R.id.save_locked);
                    TextView locked_cancel = (TextView) alertDialog.findViewById(R.id.locked_cancel);

                    save_locked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before dismiss because the dismiss listener also
                            // runs on this path and has to keep the saved true.
                            dismiss_by_ok = true;
                            alertDialog.dismiss();
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                        }
                    });

                    // Cancel saves the current true and then unchecks the switch. That re-enters
                    // the off branch of this method, which saves false, and the dismiss listener
                    // saves false once more.
                    locked_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            mHolder.when_screen_off.setChecked(false);

                        }
                    });

                    // Runs after either button, back or an outside tap. Anything but OK ends with
                    // the switch unchecked and false stored, and the flag is cleared for the next
                    // dialog.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!dismiss_by_ok) {
                                Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), false, getContext());
                                mHolder.when_screen_off.setChecked(false);
                            }
                            dismiss_by_ok = false;
                        }
                    });
                } else {
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                    mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.image_when_screen_off.setImageDrawable(null);
                    mHolder.image_when_screen_off.setImageResource(R.mipmap.ic_error_white_24dp);

                }


                break;
        }
    }


    /**
     * Branches on the clicked view's id. The call and SMS rows go through the interstitial before
     * their dialogs, the time rows open the picker, and the other rows start activities or
     * dialogs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A ready ad is shown and the dialog waits for the close callback; with no ad ready,
            // the dialog opens now and a new ad is requested. The listener is set after show() but
            // before the ad can close, and it replaces any listener left by an earlier tap or by
            // back.
            case R.id.sms_setting_layout:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    SMSsettingsDialoug();
                    requestNewInterstitial();
                }

                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        SMSsettingsDialoug();
                        requestNewInterstitial();
                    }
                });

                break;
            case R.id.flashTimingSetting:

                // Flash timing has its own screen; nothing here waits for a result from it.
                startActivity(new Intent(this, TimeActivity.class));

                break;

            case R.id.flashstartTimingSetting:

                // fromTooTime tells setTimePicker which stored time to preload and tells onTimeSet
                // which end to save.
                fromTooTime = true;
                setTimePicker();
                break;

            case R.id.flashENDTimingSetting:

                fromTooTime = false;
                setTimePicker();
                break;

            case R.id.share:

                // Shares a plain-text message with this package's store link through a chooser, so
                // the user picks the target app.
                String packagename = getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,
                        "Please download Flash on Call and SMS  \n"
                                + ": https://play.google.com/store/apps/details?id="
                                + packagename);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share Link via"));

                break;

            // The notification-apps screen opens only with notification access; otherwise the
            // access prompt appears and isLayoutClick is set for onResume.
            case R.id.other_apps:
                if (hasNotificationAccess()) {
                    Intent i = new Intent(this, NotificationsAppsActivity.class);
                    startActivity(i);
                } else {
                    isLayoutClick = true;
                    showNotifcation_sAlert();
                }
                break;

            case R.id.moreapps:
                // Tries the store app's market scheme first; when no app handles it,
                // ActivityNotFoundException falls back to the web store page.
                try {
                    Intent i = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:samplestudio"));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/search?q=pub:samplestudio")));
                }
                break;

            // Opens this package's store page, with the same market-then-web fallback as the
            // more-apps row.
            case R.id.rateus:
                String pack = getPackageName();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + pack));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/"
                                    + "details?id=" + pack)));
                }

                break;

            // Same interstitial gate as the SMS row, except that here the new ad is requested
            // before the call dialog opens.
            case R.id.call_setting_layout:

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    requestNewInterstitial();
                    CallsettingsDialoug();
                }

                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        requestNewInterstitial();
                        CallsettingsDialoug();
                    }
                });

                break;

            // The battery threshold dialog opens directly, with no interstitial.
            case R.id.battery_layout:
                BatteryDialoug();
                break;

            case R.id.privacy:

                webviewDialoug();

                break;


        }
    }

    /**
     * Asks the user to open accessibility settings from the given activity: Yes opens them and No
     * unchecks the SMS switch. The dismiss listener also runs after either button, so the SMS
     * switch ends unchecked whichever is chosen, and that uncheck saves false through
     * onCheckedChanged. Any exception while building or showing the dialog is printed and the
     * dialog is skipped.
     */
    public void showAlertMessage(String title, String message, final Activity
            activity) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(activity.getString(android.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                    activity.startActivity(intent);

                                }
                            })
                    .setNegativeButton(activity.getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mHolder.smsCB.setChecked(false);
                                    dialog.dismiss();
                                }
                            })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mHolder.smsCB.setChecked(false);
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker preloaded with the stored start or end time, or 11:11 when none is stored.
     * It runs in 12-hour mode with a dark theme and a title that names which end is being set; the
     * result comes back to onTimeSet on this activity.
     */
    private void setTimePicker() {
        Calendar c = Calendar.getInstance();

        int hours = sharedPreferences.getInt("TIME_FROMhour", 11);
        int min = sharedPreferences.getInt("TIME_FROMminute", 11);

        int hour2 = sharedPreferences.getInt("TIME_TO_hours", 11);
        int min2 = sharedPreferences.getInt("TIME_TOminute", 11);

        // For the end time the TIME_TO values replace the start values, so only one pair preloads
        // the picker.
        if (!fromTooTime) {
            min = min2;
            hours = hour2;
        }

        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, hours, min, false);
        // Cancelling only logs: nothing is saved and the labels keep their text.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        timePickerDialog.setThemeDark(true);
        if (fromTooTime) {
            timePickerDialog.setTitle(getString(R.string.time_from));
        } else {
            timePickerDialog.setTitle(getString(R.string.time_to));
        }
        timePickerDialog.setTimeInterval(1, 1, 5);
        timePickerDialog.setOkText(R.string.set_time);

        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }


    /**
     * Formats the picked 24-hour time as 12-hour text and stores that text plus the raw hour and
     * minute under the start or end keys, then updates the matching label. Each branch builds a
     * fresh editor and commits synchronously before the label changes.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {


        TF = true;

        if (fromTooTime) {

            // Padding and then parsing gives back hourOfDay unchanged, so 7 becomes "07" and then
            // 7 again. minFrom keeps its padding for display, so minute 5 shows as ":05" and is
            // stored as 5.
            int hoursFrom = Integer.parseInt((hourOfDay < 10 ? "0" : "") + hourOfDay);
            String minFrom = (minute < 10 ? "0" : "") + minute;
            // Hours above 12 are shown less 12 with PM; e.g. 15:05 gives "3:05 PM" and stores hour
            // 15, minute 5. Hour 12 is shown with PM, hour 0 as 12 and hours 1 to 11 with AM.
            if (hoursFrom > 12) {
                timeFromString = (hoursFrom - 12) + ":" + minFrom + " PM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.putInt("TIME_FROMhour", hoursFrom);
                prefEditor.putInt("TIME_FROMminute", Integer.parseInt(minFrom));
                prefEditor.commit();

                mHolder.starttimetextview.setText(timeFromString);
            } else {
                timeFromString = (hoursFrom == 0 ? 12 : hoursFrom) + ":" + minFrom + (hoursFrom == 12 ? " PM" : " AM");
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.putInt("TIME_FROMhour", hoursFrom);
                prefEditor.putInt("TIME_FROMminute", Integer.parseInt(minFrom));
                prefEditor.commit();

                mHolder.starttimetextview.setText(timeFromString);
            }

            if (TF && TT) {
                TF = false;
                TT = false;
                DF = false;
                DT = false;
            }

        }
        // A separate if instead of else; fromTooTime is not changed above, so exactly one of the
        // two branches runs.
        if (!fromTooTime) {

            int hoursFrom = Integer.parseInt((hourOfDay < 10 ? "0" : "") + hourOfDay);
            String minFrom = (minute < 10 ? "0" : "") + minute;

            // Same conversion for the end time, e.g. 22:30 gives "10:30 PM" and stores hour 22,
            // minute 30.
            if (hoursFrom > 12) {
                timeToString = (hoursFrom - 12) + ":" + minFrom + " PM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.putInt("TIME_TO_hours", hoursFrom);
                prefEditor.putInt("TIME_TOminute", Integer.parseInt(minFrom));
                prefEditor.commit();

                mHolder.endtimetextview.setText(timeToString);
            } else {
                timeToString = (hoursFrom == 0 ? 12 : hoursFrom) + ":" + minFrom + (hoursFrom == 12 ? " PM" : " AM");
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.putInt("TIME_TO_hours", hoursFrom);
                prefEditor.putInt("TIME_TOminute", Integer.parseInt(minFrom));
                prefEditor.commit();

                mHolder.endtimetextview.setText(timeToString);
            }

            // TF was set at the top, so this always clears all four flags once an end time is
            // saved.
            TT = true;
            if (TF && TT) {
                TF = false;
                TT = false;
                DF = false;
                DT = false;
            }

        }
    }


    /**
     * The field initializers run when the holder is constructed and resolve each view in the
     * activity's content. An id missing from main_layout leaves that field null, and its first use
     * throws.
     */
    class ViewHolder {

        private TextView batteryPercentCount = (TextView) findViewById(R.id.batteryPercentCount);
        private TextView sms_alerts_text = (TextView) findViewById(R.id.sms_alerts_text);
        private TextView call_alerts_text = (TextView) findViewById(R.id.call_alerts_text);
        private TextView calltapsettings = (TextView) findViewById(R.id.calltapsettings);
        private TextView smstapsettings = (TextView) findViewById(R.id.smstapsettings);

        private TextView normal_txt = (TextView) findViewById(R.id.normal_txt);
        private TextView vibrate_txt = (TextView) findViewById(R.id.vibrate_txt);
        private TextView silent_txt = (TextView) findViewById(R.id.silent_txt);
        private TextView starttimetextview = (TextView) findViewById(R.id.starttimetextview);
        private TextView endtimetextview = (TextView) findViewById(R.id.endtimetextview);
        private TextView alert_when_screen_off = (TextView) findViewById(R.id.alert_when_screen_off);
        private TextView tvInfoendtime = (TextView) findViewById(R.id.tvInfoendtime);
        private TextView endtime_txt = (TextView) findViewById(R.id.endtime_txt);
        private TextView starttime_txt = (TextView) findViewById(R.id.starttime_txt);
        private TextView tvInfostarttime = (TextView) findViewById(R.id.tvInfostarttime);

        private ImageView imageView_sms = (ImageView) findViewById(R.id.imageView_sms);
        private ImageView imageView_call = (ImageView) findViewById(R.id.imageView_call);

        private ImageView normal_image = (ImageView) findViewById(R.id.normal_image);
        private ImageView vibrate_image = (ImageView) findViewById(R.id.vibrate_image);
        private ImageView silent_image = (ImageView) findViewById(R.id.silent_image);
        private ImageView image_when_screen_off = (ImageView) findViewById(R.id.image_when_screen_off);
        private ImageView starttimer_img = (ImageView) findViewById(R.id.starttimer_img);
        private ImageView endtimer_img = (ImageView) findViewById(R.id.endtimer_img);

        private LinearLayout flashTimeSetLayout = (LinearLayout) findViewById(R.id.flashTimingSetting);
        private LinearLayout starttime = (LinearLayout) findViewById(R.id.flashstartTimingSetting);
        private LinearLayout endtime = (LinearLayout) findViewById(R.id.flashENDTimingSetting);
        private LinearLayout call_setting_layout = (LinearLayout) findViewById(R.id.call_setting_layout);
        private LinearLayout sms_setting_layout = (LinearLayout) findViewById(R.id.sms_setting_layout);
        private LinearLayout battery_layout = (LinearLayout) findViewById(R.id.battery_layout);
        private LinearLayout moreapps = (LinearLayout) findViewById(R.id.moreapps);
        private LinearLayout rateus = (LinearLayout) findViewById(R.id.rateus);
        private LinearLayout share = (LinearLayout) findViewById(R.id.share);
        private LinearLayout privacy = (LinearLayout) findViewById(R.id.privacy);

        private SwitchCompat normalCB = (SwitchCompat) findViewById(R.id.switch_normal);
        private SwitchCompat vibrateCB = (SwitchCompat) findViewById(R.id.switch_vibrate);
        private SwitchCompat silentCB = (SwitchCompat) findViewById(R.id.switch_silent);
        private SwitchCompat smsCB = (SwitchCompat) findViewById(R.id.switch_sms);
        private SwitchCompat callCB = (SwitchCompat) findViewById(R.id.call_alerts);
        private SwitchCompat timerswitch = (SwitchCompat) findViewById(R.id.timerswitch);
        private SwitchCompat when_screen_off = (SwitchCompat) findViewById(R.id.switch_screen_off);
        /**
         * These two seek bars come from the main layout; each settings dialog looks up its own
         * seek bars in its own layout.
         */
        private SeekBar flash_on_time_seekbar = (SeekBar) findViewById(R.id.flash_on_time_seekbar);
        private SeekBar flash_off_time_seekbar = (SeekBar) findViewById(R.id.flash_off_time_seekbar);
        private SeekBar flashAmountSeekBar;

        public ViewHolder() {
        }

    }


    /**
     * Edits the battery threshold with a seek bar that saves on every move. Save and Cancel both
     * only dismiss, because the listener has already stored each value and updated the main
     * screen's label.
     */
    private void BatteryDialoug() {

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.battery_dialoug, (ViewGroup) findViewById(R.id.sms_dialog_root_element));
        layout.setMinimumWidth(100);
        alertDialog.setView(layout);
        try {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {

        }

        alertDialog.show();
        // These lookups come after show(), which is when the dialog's content exists.
        final SeekBar battery_seekbr = (SeekBar) alertDialog.findViewById(R.id.battery_threshdold_seekbar);
        final TextView saveButton = (TextView) alertDialog.findViewById(R.id.save_battery_dialoug);
        final TextView cancelButton = (TextView) alertDialog.findViewById(R.id.batterycancel);

        final TextView battery_percnt_txt = (TextView) alertDialog.findViewById(R.id.battery_threshdold_txt);


        int pre_battery_percnt = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, getContext());

        battery_percnt_txt.setText(String.valueOf(pre_battery_percnt)+" %");

        // Progress is set before the listener is attached, so restoring the stored value saves
        // nothing.
        battery_seekbr.setProgress(pre_battery_percnt);


        battery_seekbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // the threshold never goes below 10 %
                if (progress >= 10) {
                    Shared.getInstance().saveIntToPreferences(getString(R.string.pref_battery_percent), progress, getContext());
                    battery_percnt_txt.setText(progress + " %");
                    mHolder.batteryPercentCount.setText(String.valueOf(progress)+" %");
                } else {
                    // Snapping back calls this listener again with 10, which saves and shows 10,
                    // so dragging to 4 stores "10 %".
                    battery_seekbr.setProgress(10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Edits SMS blink timing and count, and the seek bars save on every move while Save only
     * closes. The timing bars map step p to p × 100 ms and step 0 to 50 ms; the count bar maps
     * step p to p + 1 flashes.
     */
    private void SMSsettingsDialoug() {

        //Dialog is created from here
        final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom)).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.incomingsms_dialog, (ViewGroup) findViewById(R.id.sms_dialog_root_element));
        layout.setMinimumWidth(100);
        alertDialog.setView(layout);
        alertDialog.setTitle("Incomming SMS");

        try {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {

        }

        // Shown before the lookups, since the seek bars and buttons exist only once the dialog has
        // built its content.
        alertDialog.show();
        final SeekBar flash_on_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.sms_on_time_seekbar);
        final SeekBar flash_off_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.sms_off_time_seekbar);
        final SeekBar flashAmountSeekBar = (SeekBar) alertDialog.findViewById(R.id.flash_times_sms_seekbr);
        final Button saveButton = (Button) alertDialog.findViewById(R.id.save_sms_dialoug);
        final Button test_dialoug = (Button) alertDialog.findViewById(R.id.test_sms_dialoug);
        final TextView flashtimes_txtview = (TextView) alertDialog.findViewById(R.id.flashtimes_txtview);

        final TextView flash_on_time_ms = (TextView) alertDialog.findViewById(R.id.on_time_sms_txtview);
        final TextView flash_off_time_ms = (TextView) alertDialog.findViewById(R.id.off_time_sms_num);

        // Both phases default to 200 ms when nothing is stored.
        int on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
        int off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);

        // Stored milliseconds turn back into bar steps by integer division, so 200 gives 2 and 50
        // gives 0. The listeners are attached later, so this does not rewrite the stored value.
        flash_on_time_seekbar.setProgress(on_time / 100);
        flash_off_time_seekbar.setProgress(off_time / 100);


        flash_on_time_ms.setText(String.valueOf(on_time) + " ms");
        flash_off_time_ms.setText(String.valueOf(off_time) + " ms");

        // The flash count defaults to 3 when nothing is stored. The bar stands at the count less
        // one, as its listener stores progress + 1.
        int value = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getContext());
        flashAmountSeekBar.setProgress(value - 1);
        flashtimes_txtview.setText(value + "  Time(s)");


        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Step 0 stores 50 ms instead of 0, so this bar never stores a zero-length phase;
                // step 3 stores 300.
                if (progress < 1) {

                    prefEditor.putInt("mypref_sms_on_time", 50);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int val = progress * 100;
                    prefEditor.putInt("mypref_sms_on_time", val);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(val) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });


        // Same mapping for the off phase under its own SMS key.
        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress < 1) {

                    prefEditor.putInt("mypref_sms_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(50) + " ms");

                } else {
                    int val = progress * 100;
                    prefEditor.putInt("mypref_sms_off_time", val);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(val) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });

        // Save only closes, because every move was already committed by the listeners above.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        // Clears the stored off flag first, because the blink loops stop while it is true. It then
        // starts one SMS-count blink by API level: CameraBlinkFlashServices up to API 23, a local
        // flashTask on API 26 and 27, and otherwise Camera2BlinkFlashService, but only when
        // hasPermissionsGranted accepts Shared.SMS.
        test_dialoug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);

                if (Build.VERSION.SDK_INT <= 23) {
                    Shared.getInstance().startFlashBlinkService(Feature.SMS_TEST.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                } else if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 27) {
                    // flashTask reads these fields, so they are filled from the stored SMS count
                    // and timings before execute().
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    flashTask flashTask = new flashTask();
                    flashTask.execute();
                } else {
                    if (hasPermissionsGranted(Shared.getInstance().SMS)) {
                        Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS_TEST.name());
                    }
                }
            }
        });

        flashAmountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Bar step 0 means one flash, so step 4 stores and shows 5.
                int totalFlashCount = progress + 1;
                Shared.getInstance().saveIntToPreferences(getString(R.string.flash_per_sms_key), totalFlashCount, getContext());
                flashtimes_txtview.setText(totalFlashCount + " Time(s)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Closing the dialog by any route sets the off flag, which a running flashRunnable loop
        // checks before each blink.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                start_sms_test = true;
                test_dialoug.setText("Start Test");
                Shared.getInstance().saveBooleanToPreferences(MainActivity.this.context.getString(R.string.pref_call_off_key), true, context);


            }
        });
    }

    /**
     * Blinks flashCount times on the calling thread, which is the flashTask worker. It opens the
     * camera and starts preview, then checks the stored off flag before each blink, so Stop Test
     * or closing a dialog ends the run within one cycle. Three blinks of 200 ms on and 200 ms off
     * take about 1.2 s.
     */
    void flashRunnable() {
        try {
            mCamera = Camera.open();
            params = mCamera.getParameters();

            mCamera.startPreview();
            for (int i = 0; i < flashCount; i++) {

                Log.e("loop ", "at " + i);
                // a stored "off" flag ends the test early
                if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_off_key), false, context)) {
                    break;
                }

                blinkFlash();

            }
            // Preview is stopped and the camera released at the end so that the camera can be
            // opened again by the next run or another user.
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
            // This runs on the AsyncTask thread: a camera it had opened is released, and the toast
            // goes through the main thread.
            if (mCamera != null) {
                mCamera.release();
            }
            Shared.getInstance().showToast(context, "Camera is used by another app flash will not Blink");
        }
    }


    /**
     * Runs flashRunnable off the main thread so that the sleeps in blinkFlash do not hold up the
     * UI.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            flashRunnable();
            return null;
        }
    }

    /**
     * One cycle: toggle, sleep for the on time, toggle, sleep for the off time. It assumes the
     * torch is off on entry. If the first sleep is interrupted, it restores the interrupt flag and
     * returns after a single toggle, with the torch on and isFlashOn true.
     */
    void blinkFlash() {
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
            return;
        }

        flashOnOff();
        try {
            Thread.sleep(flash_off_time);

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 2", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }


    /**
     * Switches mCamera between torch and off through the shared params and records the new state
     * in isFlashOn.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    /**
     * Same pattern as the SMS dialog, but for call timings under mypref_on_time and
     * mypref_off_time. Its test button toggles between starting and stopping a non-stop blink
     * instead of running a fixed count.
     */
    private void CallsettingsDialoug() {


        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.incomingcall_dialog, (ViewGroup) findViewById(R.id.your_dialog_root_element));
        layout.setMinimumWidth(100);
        alertDialog.setView(layout);
        try {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (Exception e) {

        }
        // Shown before the lookups, for the same reason as in the SMS dialog.
        alertDialog.show();
        final SeekBar flash_on_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_on_time_seekbar);
        final SeekBar flash_off_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_off_time_seekbar);
        final Button saveButton = (Button) alertDialog.findViewById(R.id.save_dialoug);
        final TextView test_dialoug = (TextView) alertDialog.findViewById(R.id.test_dialoug);
        final TextView flash_on_time_ms = (TextView) alertDialog.findViewById(R.id.flash_on_time_ms);
        final TextView flash_off_time_ms = (TextView) alertDialog.findViewById(R.id.flash_off_time_num);

        int on_time = sharedPreferences.getInt("mypref_on_time", 200);
        int off_time = sharedPreferences.getInt("mypref_off_time", 200);

        flash_on_time_seekbar.setProgress(on_time / 100);
        flash_off_time_seekbar.setProgress(off_time / 100);

        flash_on_time_ms.setText(String.valueOf(on_time) + " ms");
        flash_off_time_ms.setText(String.valueOf(off_time) + " ms");


        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Step 0 stores 50 ms and any other step p stores p × 100, so step 7 gives 700 ms.
                if (progress < 1) {

                    prefEditor.putInt("mypref_on_time", 50);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int val = progress * 100;
                    prefEditor.putInt("mypref_on_time", val);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(val) + " ms");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Off-phase bar with the same mapping under mypref_off_time.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress < 1) {

                    prefEditor.putInt("mypref_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(50) + " ms");

                } else {
                    int val = progress * 100;
                    prefEditor.putInt("mypref_off_time", val);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(val) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Save only closes; the listeners have already committed each value.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        test_dialoug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // start_test true means the button reads Start Test: the tap clears the off flag
                // and starts a non-stop blink by API level. False means a test is running: the tap
                // sets the off flag, which the blink loops read to stop.
                if (start_test) {

                    start_test = false;
                    test_dialoug.setText("Stop Test");
                    test_dialoug.setTextColor(getResources().getColor(R.color.white));
                    Shared.getInstance().saveBooleanToPreferences(MainActivity.this.context.getString(R.string.pref_call_off_key), false, MainActivity.this.context);
                    if (Build.VERSION.SDK_INT <= 23) {
                        Shared.getInstance().startFlashBlinkService(Feature.NON_STOP.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                    } else if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 27) {
                        // The local task uses FLASH_NON_STOP_TEST_COUNT as its cycle cap; the off
                        // flag can end it before the cap.
                        flashCount = AppDefaultValues.getInstance().FLASH_NON_STOP_TEST_COUNT;
                        flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                        flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                        flashTask flashTask = new flashTask();
                        flashTask.execute();
                    } else {
                        if (hasPermissionsGranted(Shared.getInstance().SMS)) {
                            Shared.getInstance().startFlashBlinkService(MainActivity.this.context, Camera2BlinkFlashService.class.getSimpleName(), Feature.NON_STOP.name());
                        }
                    }

                } else {
                    start_test = true;
                    test_dialoug.setText("Start Test");
                    Shared.getInstance().saveBooleanToPreferences(MainActivity.this.context.getString(R.string.pref_call_off_key), true, MainActivity.this.context);
                    test_dialoug.setTextColor(getResources().getColor(R.color.white));

                }
            }
        });


        // Closing the dialog stops any running test through the off flag and resets the button and
        // start_test, so the next open starts fresh.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                start_test = true;
                test_dialoug.setText("Start Test");
                Shared.getInstance().saveBooleanToPreferences(MainActivity.this.context.getString(R.string.pref_call_off_key), true, MainActivity.this.context);
                test_dialoug.setTextColor(getResources().getColor(R.color.colorAccent));

            }
        });
    }


    /**
     * Blinks cam flashCount times with flashSleep ms in each phase, on whatever thread calls
     * run(). If the camera cannot be opened it toasts and returns without blinking; otherwise the
     * camera is released and set to null at the end.
     */
    class FlashThread implements Runnable {

        public FlashThread() {
        }

        public void run() {
            try {
                cam = Camera.open();
            } catch (RuntimeException e) {
                // held by another app: no blink, as in the other blink loops, and no crash
                Toast.makeText(MainActivity.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                return;
            }
            params = cam.getParameters();
            cam.startPreview();
            for (int i = 0; i < flashCount; i++) {
                flipFlash();
                try {
                    Thread.sleep(flashSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flipFlash();
                try {
                    Thread.sleep(flashSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    /**
     * Switches cam between torch and off through the shared params and records the new state in
     * isLighOn.
     */
    private void flipFlash() {
        if (isLighOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(params);
            isLighOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(params);
            isLighOn = true;
        }
    }

    /**
     * Loads the test count and sleep from AppDefaultValues and then runs the blink routine
     * directly. The loop from 1 to 2 runs it twice in a row on the calling thread, so the caller
     * waits for both runs to finish.
     */
    public void callFlashTest(View v) {
        flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;        // No. of flashes
        flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;    // time to sleep between flash toggles

        for (int i = 1; i < 3; i++)
            flashBlinkRunnable.run();
    }

    /**
     * Runs the flash test to completion and then posts updateRunnable to myHandler.
     */
    private void doSomeHardWork(View v) {
        callFlashTest(v);
        myHandler.post(updateRunnable);
    }

    /**
     * Loads a fresh ad into the single interstitial. A shown interstitial has to be loaded again
     * before isLoaded() is true, which is why the settings paths call this after each show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("A8BB8AEB69BF610A80EC8C21AACF3E20").build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    /**
     * Handles the menu items: feedback mail, the store page and the privacy dialog; any other item
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_mail:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the catch
                // shows a toast when none is installed.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Flash on call app feedback");

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                return true;

            // Same store-page action as the rate row, with the same market-then-web fallback.
            case R.id.like_btn:
                String pack = getPackageName();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + pack));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/"
                                    + "details?id=" + pack)));
                }
                return true;

            case R.id.privacy:
                webviewDialoug();


                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Builds a WebView with its cache cleared, JavaScript enabled and an error hook that ignores
     * failures. It then shows a cancelable dialog holding the inflated privacy_policy layout,
     * whose Close button dismisses it.
     */
    private void webviewDialoug() {
        mWebview = new WebView(this);
        mWebview.clearCache(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setCancelable(true);
        alert.setView(getLayoutInflater().inflate(R.layout.privacy_policy, null));

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * The ResponseApi callbacks have empty bodies, so responses, failures and lost network are
     * ignored on this screen.
     */
    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onFailed(String error) {

    }

    @Override
    public void onNetworkNotAvailable() {

    }


    /**
     * Shows a ready interstitial and finishes when it closes, or finishes at once when none is
     * loaded. The listener set here replaces any listener set by a settings row, so a close after
     * back ends the activity.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                finish();
                super.onAdClosed();
            }
        });
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as one string of
     * component names, and reports whether this package's name appears anywhere in it. A null
     * setting counts as no access.
     */
    boolean hasNotificationAccess() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(pkgName);
    }

    /**
     * A non-cancelable prompt, so only a button closes it. DON'T ALLOW unchecks the SMS switch,
     * which saves false through onCheckedChanged. ALLOW opens notification-listener settings in a
     * new task and shows a toast if that fails. Access itself is checked again in onResume.
     */
    private void showNotifcation_sAlert() {


        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Notification Access");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DON'T ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                mHolder.smsCB.setChecked(false);
                dialog.dismiss();
            }
        });
        alertDialog.setMessage("In order to blink on incomming SMS and notification of other apps , Our app needs READ NOTIFICATION permissions.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Opps Something went wrong...", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Runs after onCreate and on every return, such as coming back from notification settings.
     * With access, the SMS switch is checked only if this screen sent the user there. Without
     * access it is unchecked, which saves false through onCheckedChanged when the switch had been
     * on. The flag is cleared either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasNotificationAccess()) {
            if (isLayoutClick) {
                mHolder.smsCB.setChecked(true);
            }
            isLayoutClick = false;
        } else {
            isLayoutClick = false;
            mHolder.smsCB.setChecked(false);
        }
    }
}
