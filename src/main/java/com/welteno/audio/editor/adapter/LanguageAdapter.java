/*
 * Lists 70 language codes, each with a flag, a native-name label and a radio mark, and reports
 * taps to a listener. The three static arrays are parallel: LANGUAGES_ALPHA[i] goes with
 * LABEL_IDS_NATIVE[i] and COUNTRY_CODES_ALPHA[i], so all three must be edited together. The
 * language passed at construction is pinned to the top while the others keep array order.
 * selectedLanguage only decides which row shows the selected radio, and changes through
 * setSelectedLanguage.
 */
package com.welteno.audio.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welteno.audio.editor.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private static final String[] LANGUAGES_ALPHA = {
            "af", "sq", "am", "ar", "hy", "az", "eu", "be", "bn", "bg",
            "my", "ca", "hr", "cs", "da", "nl", "en", "et", "fil", "fi",
            "fr", "gl", "ka", "de", "el", "gu", "iw", "hi", "hu", "is",
            "in", "it", "ja", "kn", "kk", "km", "ko", "lo", "lv", "lt",
            "mk", "ms", "ml", "mr", "mn", "ne", "nb", "fa", "pl", "pt",
            "pa", "ro", "ru", "sr", "zh-CN", "si", "sk", "sl", "es", "sw",
            "sv", "ta", "te", "th", "zh-TW", "tr", "uk", "ur", "vi", "zu"
    };

    private static final int[] LABEL_IDS_NATIVE = {
            R.string.lang_af_native, R.string.lang_sq_native, R.string.lang_am_native,
            R.string.lang_ar_native, R.string.lang_hy_native, R.string.lang_az_native,
            R.string.lang_eu_native, R.string.lang_be_native, R.string.lang_bn_native,
            R.string.lang_bg_native, R.string.lang_my_native, R.string.lang_ca_native,
            R.string.lang_hr_native, R.string.lang_cs_native, R.string.lang_da_native,
            R.string.lang_nl_native, R.string.lang_en_native, R.string.lang_et_native,
            R.string.lang_fil_native, R.string.lang_fi_native, R.string.lang_fr_native,
            R.string.lang_gl_native, R.string.lang_ka_native, R.string.lang_de_native,
            R.string.lang_el_native, R.string.lang_gu_native, R.string.lang_iw_native,
            R.string.lang_hi_native, R.string.lang_hu_native, R.string.lang_is_native,
            R.string.lang_in_native, R.string.lang_it_native, R.string.lang_ja_native,
            R.string.lang_kn_native, R.string.lang_kk_native, R.string.lang_km_native,
            R.string.lang_ko_native, R.string.lang_lo_native, R.string.lang_lv_native,
            R.string.lang_lt_native, R.string.lang_mk_native, R.string.lang_ms_native,
            R.string.lang_ml_native, R.string.lang_mr_native, R.string.lang_mn_native,
            R.string.lang_ne_native, R.string.lang_nb_native, R.string.lang_fa_native,
            R.string.lang_pl_native, R.string.lang_pt_native, R.string.lang_pa_native,
            R.string.lang_ro_native, R.string.lang_ru_native, R.string.lang_sr_native,
            R.string.lang_zh_native, R.string.lang_si_native, R.string.lang_sk_native,
            R.string.lang_sl_native, R.string.lang_es_native, R.string.lang_sw_native,
            R.string.lang_sv_native, R.string.lang_ta_native, R.string.lang_te_native,
            R.string.lang_th_native, R.string.lang_twn_native, R.string.lang_tr_native,
            R.string.lang_uk_native, R.string.lang_ur_native, R.string.lang_vi_native,
            R.string.lang_zu_native
    };

    private static final String[] COUNTRY_CODES_ALPHA = {
            "za", "al", "et", "sa", "am", "az", "es", "by", "bd", "bg",
            "mm", "es", "hr", "cz", "dk", "nl", "us", "ee", "ph", "fi",
            "fr", "es", "ge", "de", "gr", "in", "il", "in", "hu", "is",
            "id", "it", "jp", "in", "kz", "kh", "kr", "la", "lv", "lt",
            "mk", "my", "in", "in", "mn", "np", "no", "ir", "pl", "pt",
            "in", "ro", "ru", "rs", "cn", "lk", "sk", "si", "es", "tz",
            "se", "in", "in", "th", "tw", "tr", "ua", "pk", "vn", "za"
    };

    private final OnLanguageSelectedListener listener;
    private String selectedLanguage;
    /**
     * Fixed at construction, so choosing another language moves the radio mark but never reorders
     * the rows.
     */
    private final String pinnedLanguage;

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String languageCode);
    }

    public LanguageAdapter(String initialLanguage, OnLanguageSelectedListener listener) {
        this.pinnedLanguage = initialLanguage;
        this.selectedLanguage = initialLanguage;
        this.listener = listener;
    }

    public void setSelectedLanguage(String languageCode) {
        this.selectedLanguage = languageCode;
        notifyDataSetChanged();
    }

    /**
     * Linear scan; unknown codes and null both return -1, because equals(null) is false.
     */
    private int indexOf(String code) {
        for (int i = 0; i < LANGUAGES_ALPHA.length; i++) {
            if (LANGUAGES_ALPHA[i].equals(code)) return i;
        }
        return -1;
    }

    private String getCountryCodeFor(String languageCode) {
        int idx = indexOf(languageCode);
        // An unknown language falls back to the "us" flag code.
        return idx >= 0 ? COUNTRY_CODES_ALPHA[idx] : "us";
    }

    // A known pinned language is shown first, the rest keep their order
    private String getLanguageAt(int position) {
        // Example with "fr" pinned (array index 20): position 0 is "fr", position 1 is "af",
        // position 20 is "fi" (index 19), and position 21 is "gl" (index 21), since "fr" is
        // skipped in its usual place.
        if (indexOf(pinnedLanguage) < 0) return LANGUAGES_ALPHA[position];
        if (position == 0) return pinnedLanguage;
        int idx = 0;
        for (String lang : LANGUAGES_ALPHA) {
            if (lang.equals(pinnedLanguage)) continue;
            idx++;
            if (idx == position) return lang;
        }
        return LANGUAGES_ALPHA[position];
    }

    /**
     * Unknown codes fall back to the English native label.
     */
    public static int getNativeLabelResId(String languageCode) {
        for (int i = 0; i < LANGUAGES_ALPHA.length; i++) {
            if (LANGUAGES_ALPHA[i].equals(languageCode)) return LABEL_IDS_NATIVE[i];
        }
        return R.string.lang_en_native;
    }

    public static String[] getSupportedLanguages() {
        // Returns a copy, so callers cannot change the adapter's own array.
        return LANGUAGES_ALPHA.clone();
    }

    @Override
    public int getItemCount() {
        // Pinning only moves a row and skips it in its usual place, so the count always equals the
        // array length.
        return LANGUAGES_ALPHA.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String languageCode = getLanguageAt(position);

        String countryCode = getCountryCodeFor(languageCode);
        // The flag drawable is looked up by name as countryCode + "_flag", so "fr" gives fr_flag;
        // getIdentifier returns 0 when no such drawable exists.
        int resId = holder.itemView.getContext().getResources()
                .getIdentifier(countryCode + "_flag", "drawable",
                        holder.itemView.getContext().getPackageName());

        if (resId == 0) {
            resId = R.drawable.us_flag;
        }

        holder.ivFlag.setImageResource(resId);


        // 6 dp converted to pixels, e.g. 18 px at density 3; the outline clips the flag to a
        // rounded rectangle.
        final float cornerRadiusPx = 6 * holder.ivFlag.getContext().getResources().getDisplayMetrics().density;
        holder.ivFlag.setClipToOutline(true);
        holder.ivFlag.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadiusPx);
            }
        });

        holder.tvLanguage.setText(holder.itemView.getContext().getString(getNativeLabelResId(languageCode)));

        // Codes are compared directly, so a selectedLanguage that is not in the list leaves every
        // radio unselected.
        boolean isSelected = languageCode.equals(selectedLanguage);
        holder.ivRadio.setImageResource(isSelected
                ? R.drawable.ic_radio_selected_24
                : R.drawable.ic_radio_unselected_24);

        // Passes the code, not the position; the adapter does not change the selection itself, so
        // the caller must call setSelectedLanguage to move the radio mark.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLanguageSelected(languageCode);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFlag;
        TextView tvLanguage;
        ImageView ivRadio;

        ViewHolder(View itemView) {
            super(itemView);
            ivFlag = itemView.findViewById(R.id.ivFlag);
            tvLanguage = itemView.findViewById(R.id.tvLanguage);
            ivRadio = itemView.findViewById(R.id.ivRadio);
        }
    }
}
