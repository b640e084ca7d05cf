/*
 * Reads and writes app settings in the private preference file named "Shared_Pref_Manager", so
 * every instance sees the same stored values. Each setter writes through apply(), which updates
 * the in-memory values at once and saves to disk in the background. Simple settings map to one key
 * each with a default when the key is absent, while equalizer data is stored as Gson JSON strings
 * and parsed back on read.
 */
package com.garrono.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.garrono.models.EqualizerItem;

import java.util.Arrays;
import java.util.List;

public class SharedPreferenceManager {

    private SharedPreferences sPref;

    /**
     * Opened in private mode, so only this app can read the file.
     */
    public SharedPreferenceManager(Context context) {
        sPref = context.getSharedPreferences("Shared_Pref_Manager", Context.MODE_PRIVATE);
    }

    public void setPlayerEffOption(boolean bEff) {
        sPref.edit().putBoolean("payer_eff_opt", bEff).apply();
    }

    public boolean isPlayerEffOption() {
       // Defaults to true when the option was never saved.
       return sPref.getBoolean("payer_eff_opt", true);
    }

    public void setLocalSaveCoin11000() {
        // These flags are the strings "Y" or "N"; the setters only ever write "Y", and the getters
        // return "N" until then.
        sPref.edit().putString("local_save_coin_11000", "Y").apply();
    }

    public String getLocalSaveCoin11000(){
        return sPref.getString("local_save_coin_11000", "N");
    }

    public void setLocalSaveCoin23500() {
        sPref.edit().putString("local_save_coin_23500", "Y").apply();
    }

    public String getLocalSaveCoin23500(){
        return sPref.getString("local_save_coin_23500", "N");
    }

    public void setLocalSaveCoin60000() {
        sPref.edit().putString("local_save_coin_60000", "Y").apply();
    }

    public String getLocalSaveCoin60000() {
        return sPref.getString("local_save_coin_60000", "N");
    }

    public void setCurrentLanguage(final String langCode) {
        sPref.edit().putString("current_language_code", langCode).apply();
    }

    public String getCurrentLanguage(){
        // Returns the string "none" rather than null when nothing was saved; getUserUUID and
        // getEffectsMusic follow the same rule.
        return sPref.getString("current_language_code", "none");
    }

    public void setUserUUID(final String userUUID) {
        sPref.edit().putString("user_uuid", userUUID).apply();
    }

    public String getUserUUID(){
        return sPref.getString("user_uuid", "none");
    }

    public void setTapeTableChange(boolean bChange) {
        sPref.edit().putBoolean("tape_table_change", bChange).apply();
    }

    public void setEffectStatus(int nStatus) {
        sPref.edit().putInt("eff_status", nStatus).apply();
    }

    public int getEffectStatus() {
        // Falls back to C.IDX_STATUS_EFFECT_LP when unset, the same default getEffectStatusPlayer
        // uses.
        return sPref.getInt("eff_status", C.IDX_STATUS_EFFECT_LP);
    }

    public void setEffectStatusPlayer(int nStatus) {
        sPref.edit().putInt("eff_status_player", nStatus).apply();
    }

    public int getEffectStatusPlayer() {
        return sPref.getInt("eff_status_player", C.IDX_STATUS_EFFECT_LP);
    }

    public void setEffectsMusic(String strVal) {
        sPref.edit().putString("eff_list", strVal).apply();
    }

    public String getEffectsMusic() {
        return sPref.getString("eff_list", "none");
    }

    public void setEff_Volume(int nVolume) {
        sPref.edit().putInt("volume_eff", nVolume).apply();
    }

    /**
     * -1 marks a missing value: on the first read the default 100 is written back and returned, so
     * later reads find the stored key. A stored value is returned as is, with no range check.
     */
    public int getEff_Volume() {
        int nDefaultVolume = 100;
        int nSetVolume = sPref.getInt("volume_eff", -1);
        if (nSetVolume == -1)
            setEff_Volume(nDefaultVolume);
        else
            nDefaultVolume = nSetVolume;

        return nDefaultVolume;
    }

    public void setMusic_Volume(int nVolume) {
        sPref.edit().putInt("volume_music", nVolume).apply();
    }

    /**
     * Same first-read rule as getEff_Volume, under its own key.
     */
    public int getMusic_Volume() {
        int nDefaultVolume = 100;
        int nSetVolume = sPref.getInt("volume_music", -1);
        if (nSetVolume == -1)
            setMusic_Volume(nDefaultVolume);
        else
            nDefaultVolume = nSetVolume;

        return nDefaultVolume;
    }

    public boolean isTapeTableChange() {
        // False until setTapeTableChange saves a value.
        return sPref.getBoolean("tape_table_change", false);
    }

    public void setShowIntro(boolean show) {
        sPref.edit().putBoolean("ShowIntroSharedPref", show).apply();
    }

    public boolean isShowIntro() {
        // Defaults to true, so the intro shows until setShowIntro(false) is saved.
        return sPref.getBoolean("ShowIntroSharedPref", true);
    }

    //-----------------------------------------------------------------------------------------------------
    public void setEqualizerItemList(List<EqualizerItem> _list){
        //convert list to string using Gson
        Gson gson = new Gson();
        // Serializes the whole list as one JSON array string under a single key, replacing any
        // earlier list.
        String json = gson.toJson(_list);

        //save in shared preferences
        sPref.edit().putString("EqualizerItemsSharedPref", json).apply();
    }

    public List<EqualizerItem> getEqualizerItemList(){
        List<EqualizerItem> list = null;
        //get from shared preferences
        String json = sPref.getString("EqualizerItemsSharedPref", null);
        if(json != null){
            // Parses the JSON as an array; Arrays.asList wraps it in a fixed-size list, so add or
            // remove on the result throws. Returns null when no list was ever saved.
            list =  Arrays.asList(new Gson().fromJson(json, EqualizerItem[].class));
        }
        return list;
    }

    //-----------------------------------------------------------------------------------------------------
    public void setEqualizerItem(EqualizerItem _item){
        String json = new Gson().toJson(_item);
        sPref.edit().putString("CurrentEqualizerSharedPref", json).apply();
    }

    public EqualizerItem getEqualizerItem(){
        EqualizerItem item = null;
        String json = sPref.getString("CurrentEqualizerSharedPref", null);
        if(json != null){
            // Returns null when nothing was saved; otherwise each call parses a new object from
            // the stored JSON.
            item = new Gson().fromJson(json, EqualizerItem.class);
        }
        return item;
    }

    public void setPlayerSkinId(int nSkinId) {
        sPref.edit().putInt("PlayerSkinId", nSkinId).apply();
        Log.d("SharedPreferenceManager", "~~~~~~~ setPlayerSkinId : " + nSkinId);
    }

    public int getPlayerSkinId() {
        // The value is read twice, once for the log and once for the return; both fall back to
        // C.PLAYER_SKIN_IDX_DEFAULT_VALUE when unset.
        Log.d("SharedPreferenceManager", "~~~~~~~ getPlayerSkinId : " + sPref.getInt("PlayerSkinId", C.PLAYER_SKIN_IDX_DEFAULT_VALUE));
        return sPref.getInt("PlayerSkinId", C.PLAYER_SKIN_IDX_DEFAULT_VALUE);
    }

    public void setCheckedSkinId(int nCheckedSkinId) {
        sPref.edit().putInt("CheckedSkinId", nCheckedSkinId).apply();
        Log.d("SharedPreferenceManager", "~~~~~~~ setCheckedSkinId : " + nCheckedSkinId);
    }

    public int getCheckedSkinId() {
        Log.d("SharedPreferenceManager", "~~~~~~~ getCheckedSkinId : " + sPref.getInt("CheckedSkinId", C.PLAYER_CHECK_SKIN_IDX_DEFAULT_VALUE));
        return sPref.getInt("CheckedSkinId", C.PLAYER_CHECK_SKIN_IDX_DEFAULT_VALUE);
    }
}
