package rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welteno.audio.editor.databinding.DialogRatingBinding;

import java.util.List;

public class RatingDialog extends Dialog {
    private final Activity activity;

    public RatingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Setup runs in the constructor, so just creating the dialog stamps the show time in
        // RatingPrefs, even if show() is never called.
        initView();
    }

    private void initView() {
        // The title feature must be requested before setContentView adds content, which is why it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        DialogRatingBinding binding =
                DialogRatingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        int screenWidth = getScreenWidth(activity);
        int padding = dpToPx(activity, 16F);
        // The header spans the screen minus 16dp on each side, and its height is 32% of that
        // width; for a 1080px screen at density 3, padding is 48px, width 984px and height (int)
        // 314.88 = 314px.
        int top_width = screenWidth - padding * 2;

        // The cast requires the header's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) binding.ratingTopView.getLayoutParams();

        params.width = top_width;
        params.height = (int) (top_width * 0.32F);

        binding.ratingTopView.setLayoutParams(params);
        binding.cancelView.setOnClickListener(this::onCancelClicked);
        binding.okView.setOnClickListener(this::onOkClicked);

        RatingPrefs.markShown(activity);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // A transparent window background and a full-window size leave the inflated layout
            // alone to define what is drawn.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onOkClicked(View v) {
        dismiss();
        // The flag is written before launching, so the prompt stays suppressed from then on
        // whether or not a store page actually opens.
        RatingPrefs.markMarketOpened(activity);
        openMarketPage();
    }


    /**
     * Open Google Play page properly.
     * If Google Play app is installed -> open in app.
     * Else -> open in browser.
     */
    private void openMarketPage() {
        final String appPackageName = activity.getPackageName();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName));
            List<ResolveInfo> resInfos = activity.getPackageManager()
                    .queryIntentActivities(intent, 0);

            for (ResolveInfo info : resInfos) {
                if ("com.android.vending".equals(info.activityInfo.applicationInfo.packageName)) {
                    ComponentName cn = new ComponentName(
                            info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name
                    );
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    );
                    intent.setComponent(cn);
                    activity.startActivity(intent);
                    return;
                }
            }

            Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
            );
            activity.startActivity(browserIntent);

        } catch (Exception ignored) {
        }
    }


    public int dpToPx(Activity activity, float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 16dp at density 1.3 gives 20.8
        // + 0.5 = 21.3, so 21px.
        return (int) (dp * density + 0.5f);
    }

    public int getScreenWidth(Activity activity) {
        Point size = new Point();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }
}
