/*
 * Lets the user pick the app language from five fixed choices. The constructor reads the stored
 * language code, turns it into a list index to preselect, and records later taps. Confirming with
 * a different index sets the app's locale, stores the matching code, closes the floating player if
 * its service runs, and starts MainActivity again.
 */
package com.prinodor.freemusic.mp3downloader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.MainActivity;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.CommonUtil;

import java.util.Locale;

public class ChangeLanguageDialog extends BaseAlertDialogBuilder {
    private int mOldCheckedItem;
    private int mNewCheckedItem;
    private SharedPreferences mSp;

    public ChangeLanguageDialog(Context context) {
        super(context);
        mSp = mContext.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        // The array order must match both switches below: 0 follows the system, then English,
        // Simplified Chinese, Traditional Chinese and Japanese.
        String[] strings = {mContext.getString(R.string.follow_system), "English", "简体中文", "繁體中文", "日本語"};
        initCheckedItem();
        // Until another item is tapped, the choice is the stored language.
        mNewCheckedItem = mOldCheckedItem;
        setTitle(R.string.change_language);
        setSingleChoiceItems(strings, mOldCheckedItem, (dialog, which) -> mNewCheckedItem = which);
        setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        setPositiveButton(R.string.confirm, (dialog, which) -> {
            onConfirm();
        });
    }

    private void initCheckedItem() {
        // Any code not listed, including a missing key, maps to 0, follow system; e.g. a stored
        // "ja" preselects index 4.
        String language = mSp.getString("key_language", "");
        switch (language) {
            case "en":
                mOldCheckedItem = 1;
                break;
            case "zh":
                mOldCheckedItem = 2;
                break;
            case "zh_TW":
                mOldCheckedItem = 3;
                break;
            case "ja":
                mOldCheckedItem = 4;
                break;
            default:
                mOldCheckedItem = 0;
                break;
        }
    }

    private void onConfirm() {
        // Confirming the choice that is already stored changes nothing and starts no activity.
        if (mNewCheckedItem != mOldCheckedItem) {
            // Index 0 keeps this value, the same one used as the lookup default, so it reads back
            // as item 0 while the locale comes from CommonUtil.
            String lang = "";
            switch (mNewCheckedItem) {
                case 0:
                    BasicApp.getInstance().mLocale = CommonUtil.getSystemLocale();
                    break;
                case 1:
                    BasicApp.getInstance().mLocale = Locale.ENGLISH;
                    lang = "en";
                    break;
                case 2:
                    BasicApp.getInstance().mLocale = Locale.CHINESE;
                    lang = "zh";
                    break;
                case 3:
                    BasicApp.getInstance().mLocale = Locale.TRADITIONAL_CHINESE;
                    lang = "zh_TW";
                    break;
                case 4:
                    BasicApp.getInstance().mLocale = Locale.JAPANESE;
                    lang = "ja";
                    break;
            }
            // apply writes in the background; the in-memory locale is already set above.
            mSp.edit().putString("key_language", lang).apply();
            if (FloatingPlayerService.sIsServiceRunning) {
                mContext.sendBroadcast(new Intent("com.kuri.music.floating_player_close"));
            }
            mContext.startActivity(new Intent(mContext, MainActivity.class));
        }
    }

}
