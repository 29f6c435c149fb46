/*
 * Shows an exit rating dialog with five stars, a rate button, an optional promoted gift app and a
 * feedback email button. showForGift builds the fragment with a gift name and email in its
 * arguments and adds it through commitFragment. onCreate reads those arguments, onViewCreated
 * binds the views and the star-to-image map, and bindGift picks the gift app. onClick handles
 * every tap; the star handler stores the chosen star index in the rate layout's tag, and the rate
 * handler reads it back, so a star must be tapped before rating does anything but close.
 */
package promo.exitgift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.TransitionManager;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;


import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.promotion.ads.widget.view.MarqueeButton;
import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import market.MarketUtils;

import net.fenvaro.android.xmlparser.gift.GiftConfig;

import giftapps.GiftApp;
import giftapps.ImageLoader;
import settings.SettingsUtil;

import promo.R;

public class ExitGiftDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = ExitGiftDialogFragment.class.getCanonicalName();
    /**
     * Hides the content group while the animation view plays and shows it when the animation ends,
     * then hides the animation view. It is registered in onViewCreated and removed in
     * onDestroyView so the view does not keep calling into this fragment.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            contentGroup.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            contentGroup.setVisibility(View.VISIBLE);
            // ConstraintLayout 1.1 applies a Group's visibility to its views only on the next layout.
            contentGroup.requestLayout();
            animationView.setVisibility(View.INVISIBLE);
        }
    };
    private Group contentGroup;
    private AppCompatImageView featureImage;
    private LottieAnimationView animationView;
    private FrameLayout rateLayout;
    private AppCompatButton feedbackButton;
    private AppCompatTextView rateText;
    private ConstraintLayout giftLayout;

    private ConstraintLayout rootLayout;

    /**
     * Package name of the app to promote; when null, the gift section and feedback button stay
     * hidden.
     */
    private String giftName;
    private String email;
    private GiftApp selectedGift;
    /**
     * Ordered star views; a star's index in this list is its rating minus one, which onClick
     * relies on through indexOf.
     */
    private List<View> starViews;
    /**
     * Maps star index 0 to 4 to the drawable shown in the feature image for that rating.
     */
    private SparseIntArray starImages;

    private SharedPreferences sharedPreferences;

    /**
     * The tag is derived from the gift name. For example, "com.a.b" gives TAG + "_com.a.b" and
     * null gives plain TAG, so dialogs for different gifts are kept under separate tags.
     */
    public static void showForGift(FragmentManager fm, String emailAddress, String giftName) {
        String tag = giftName == null ? TAG : TAG + "_" + giftName;
        ExitGiftDialogFragment fragment = (ExitGiftDialogFragment) fm.findFragmentByTag(tag);
        // Only a new fragment is added; one already under this tag is shown, and adding it again
        // would throw.
        if (fragment == null) {
            fragment = new ExitGiftDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("gift_name", giftName);
            bundle.putString("email", emailAddress);
            fragment.setArguments(bundle);
            fragment.commitFragment(fm, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without showForGift; giftName and
        // email then stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            giftName = arguments.getString("gift_name", null);
            email = arguments.getString("email");
        }
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.ExitGiftDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Touches outside the dialog do not close it; this call does not change the back key.
            getDialog().setCanceledOnTouchOutside(false);
        }
        return inflater.inflate(R.layout.dialog_exit_gift, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // animationView is assigned only in onViewCreated, so it can still be null if the view was
        // never bound.
        if (animationView != null) {
            animationView.removeAnimatorListener(animatorListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentGroup = view.findViewById(R.id.content_group);
        featureImage = view.findViewById(R.id.feature_image);
        AppCompatImageView star1 = view.findViewById(R.id.star_1);
        AppCompatImageView star2 = view.findViewById(R.id.star_2);
        AppCompatImageView star3 = view.findViewById(R.id.star_3);
        AppCompatImageView star4 = view.findViewById(R.id.star_4);
        AppCompatImageView star5 = view.findViewById(R.id.star_5);
        AppCompatImageView close = view.findViewById(R.id.close);
        animationView = view.findViewById(R.id.animation_view);
        feedbackButton = view.findViewById(R.id.feedback_button);
        rateLayout = view.findViewById(R.id.rate_layout);
        rateText = view.findViewById(R.id.rate_text);
        giftLayout = view.findViewById(R.id.gift_layout);
        rootLayout = view.findViewById(R.id.root_layout);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The rate button stays disabled until a star is tapped; onClick enables it.
        rateLayout.setEnabled(false);
        starViews = new ArrayList<>(Arrays.asList(star1, star2, star3, star4, star5));
        // The keys 0 to 4 line up with the positions in starViews.
        starImages = new SparseIntArray();
        starImages.put(0, R.drawable.rate_level_1);
        starImages.put(1, R.drawable.rate_level_2);
        starImages.put(2, R.drawable.rate_level_3);
        starImages.put(3, R.drawable.rate_level_4);
        starImages.put(4, R.drawable.rate_level_5);
        animationView.addAnimatorListener(animatorListener);
        bindGift();
        for (View starView : starViews) {
            starView.setOnClickListener(this);
        }
        close.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    /**
     * Hides the gift section and feedback button when there are no gift apps or no gift name.
     * Otherwise it picks the app whose package matches giftName, falls back to the first app, and
     * binds its title, description, icon and click handlers.
     */
    private void bindGift() {
        List<GiftApp> recommendedApps = SettingsUtil.getGiftApps();
        if (recommendedApps == null || recommendedApps.isEmpty() || giftName == null) {
            feedbackButton.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            return;
        }

        AppCompatImageView icon = giftLayout.findViewById(R.id.gift_icon);
        MarqueeTextView title = giftLayout.findViewById(R.id.gift_title);
        MarqueeTextView description = giftLayout.findViewById(R.id.gift_description);
        MarqueeButton button = giftLayout.findViewById(R.id.gift_install_button);
        // selectedGift stays null when no package matches, and the fallback below then uses the
        // first app.
        for (GiftApp recommendedApp : recommendedApps) {
            if (TextUtils.equals(recommendedApp.getPackageName(), giftName)) {
                this.selectedGift = recommendedApp;
                break;
            }
        }

        if (selectedGift == null) {
            this.selectedGift = recommendedApps.get(0);
        }

        // The gift's title is passed both as the value and as its own fallback, while the
        // description has a separate default.
        GiftConfig.bindTitle(title, GiftConfig.getTitleConfig(requireContext()), selectedGift.getTitle(), selectedGift.getTitle());
        GiftConfig.bindDescription(description, GiftConfig.getDescriptionConfig(requireContext()), selectedGift.getDescription(), selectedGift.getDefaultDescription());

        ImageLoader imageLoader = new ImageLoader();
        // A non-null returned bitmap is set at once, and the callback sets the icon through
        // applyBitmap whenever it delivers a bitmap.
        Bitmap bitmap = imageLoader.loadIcon(SettingsUtil.iconPath, selectedGift, (url, loadedBitmap) -> {
            applyBitmap(icon, url, loadedBitmap);
        });

        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        }

        giftLayout.findViewById(R.id.gift_item).setOnClickListener(this);
        button.setOnClickListener(this);
    }

    /**
     * The url is ignored, and a null bitmap leaves the current image in place.
     */
    private static void applyBitmap(AppCompatImageView imageView, String url, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.star_1 || id == R.id.star_2 || id == R.id.star_3 || id == R.id.star_4 || id == R.id.star_5) {
            rateLayout.setEnabled(true);
            rateText.setEnabled(true);
            // Example: tapping star_3 gives position 2, selects stars 0 to 2 and shows
            // rate_level_3.
            int position = starViews.indexOf(v);
            for (int j = 0; j < starViews.size(); j++) {
                starViews.get(j).setSelected(j <= position);
            }
            // The rate handler below reads this index back.
            rateLayout.setTag(position);
            // Returns 0 for a missing key, and 0 leaves the feature image unchanged.
            int image = starImages.get(position, 0);
            if (image != 0) {
                featureImage.setImageResource(image);
            }

            List<GiftApp> recommendedApps = SettingsUtil.getGiftApps();
            // The gift appears only if settings do not hide it, gift apps exist, a gift name was
            // given, the tap was not the fifth star and the section is not already visible.
            // Because of that last check it is revealed at most once.
            if (!SettingsUtil.isGiftHidden(requireContext())
                    && recommendedApps != null && !recommendedApps.isEmpty()
                    && giftName != null
                    && id != R.id.star_5
                    && giftLayout.getVisibility() != View.VISIBLE) {
                Transition transition = new AutoTransition();
                transition.setDuration(300);
                transition.setInterpolator(new FastOutSlowInInterpolator());
                // Animates the layout change under rootLayout over 300 ms when the gift section
                // and feedback button become visible.
                TransitionManager.beginDelayedTransition(rootLayout, transition);
                giftLayout.setVisibility(View.VISIBLE);
                feedbackButton.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.rate_layout) {
            // A null tag means no star was chosen, and the tap then only dismisses.
            if (rateLayout.getTag() != null) {
                // starImages.size() - 1 is 4, so positions 0 to 3 (one to four stars) show the
                // feedback toast, while position 4 shows the market toast and opens the app's
                // rating page. Either way APP_RATE is stored as true.
                if ((Integer) rateLayout.getTag() < starImages.size() - 1) {
                    Toast.makeText(requireContext(), R.string.rate_feedback_toast, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), R.string.rate_market_toast, Toast.LENGTH_SHORT).show();
                    MarketUtils.rateApp(requireActivity());
                }
                sharedPreferences.edit().putBoolean("APP_RATE", true).apply();
            }
            dismiss();
        } else if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.feedback_button) {
            // Without an email address the tap does nothing and the dialog stays open.
            if (TextUtils.isEmpty(email))
                return;
            StringBuilder subject = new StringBuilder();
            final StringBuilder body = new StringBuilder();
            // Leading blank lines leave room for the user's own text above the device details.
            body.append("\n\n\n\n\n");
            subject.append("Feedback");
            // If the package lookup fails, the subject stays "Feedback" and the body has no app
            // name and version line.
            try {
                PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
                subject.append(" to ");
                String appName = getString(packageInfo.applicationInfo.labelRes);
                subject.append(appName);
                subject.append(" v").append(packageInfo.versionName);
                body.append(appName).append(" v").append(packageInfo.versionName).append("\n\n");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            android.app.ActivityManager activityManager = (android.app.ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            body.append("Package Name: ").append(requireContext().getPackageName()).append("\n");
            body.append("Model: ").append(Build.MODEL).append("\n");
            body.append("OS: ").append("Android")
                    .append(" ").append(Build.VERSION.RELEASE).append("\n");
            body.append("CPU: ").append(Build.HARDWARE);
            // Build.SUPPORTED_ABIS exists only from API 21 (Lollipop).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                body.append(", ").append(Arrays.toString(Build.SUPPORTED_ABIS));
            }
            body.append("\n");
            body.append("Screen Size: ").append(metrics.widthPixels).append("×").append(metrics.heightPixels).append("\n");
            body.append("Screen Density: ").append(metrics.densityDpi).append("\n");
            // Integer division turns bytes into mebibytes; for example, 3221225472 bytes gives
            // 3072.
            body.append("Total Memory: ").append(memoryInfo.totalMem / 1024 / 1024).append("M\n");
            body.append("Free Memory: ").append(memoryInfo.availMem / 1024 / 1024).append("M\n");
            // Short name of the default time zone in its standard-time form, since false excludes
            // daylight time.
            body.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            Uri uri = Uri.parse("mailto:");
            String[] address = new String[]{email};
            // ACTION_SENDTO with a mailto: URI limits the handlers to email apps, and the
            // recipient comes from EXTRA_EMAIL.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_EMAIL, address);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            // The dialog is not dismissed, so it stays open behind the email app.
            startActivity(Intent.createChooser(intent, "Choose Email Client..."));
        } else if (id == R.id.gift_item || id == R.id.gift_install_button) {
            if (selectedGift != null) {
                // The referrer value is percent-encoded so its inner = and & stay inside one query
                // parameter appended to the package name.
                MarketUtils.openStore(requireActivity(), selectedGift.getPackageName() + "&referrer=utm_source%3Dexamplesoft_exit_rate_ad_" + SettingsUtil.getUtmSource() + "%26utm_medium%3Dclick_download");
            }
        }

    }

    /**
     * commitFragment is public and is called by showForGift. commitAllowingStateLoss does not
     * throw when the activity state is already saved. Any exception, including a missing field, is
     * printed and the fragment is not added.
     */
    public void commitFragment(FragmentManager fm, String tag) {
        try {
            // Set the base dialog's private state flags by reflection, then add it under the given tag
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
